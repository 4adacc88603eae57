package quest.callbacks;

import host.PermissionRequestHost;

/**
 * Adds nothing to PermissionRequestHost; case 2 of QuestPreviewClickListener starts it as an
 * activity.
 */
public abstract class BaseActivity extends PermissionRequestHost {}
