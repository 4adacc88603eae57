/*
 * Answers a dialog button by asking the system for fine location permission on behalf of owner.
 * Every branch requests that single permission with request code 99. caseId only picks the type
 * owner is cast to: 0 for the map list, 1 for the points builder, 2 for the location builder and
 * any other value for the quest preview. An owner of another type throws ClassCastException. The
 * user's answer is delivered later to that activity's onRequestPermissionsResult, where request
 * code 99 identifies it.
 */
package app.telmetix.ui;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.dorravia.walkquestbuilder.MapQuestBuildListActivity;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity;
import com.dorravia.walkquestlib.questactivity.QuestPreviewActivity;

import androidx.appcompat.app.AppCompatActivity;

public final class LocationPermissionClickListener implements DialogInterface.OnClickListener {

    public final int caseId;
    /**
     * The activity the request is made from, which later receives the result.
     */
    public final AppCompatActivity owner;

    public LocationPermissionClickListener(AppCompatActivity owner, int caseId) {
        this.caseId = caseId;
        this.owner = owner;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final AppCompatActivity owner = this.owner;
        final String[] permissions;
        switch (caseId) {
            case 0:
                permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions((MapQuestBuildListActivity) owner, permissions, 99);
                break;
            case 1:
                permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions((BuildPointsActivity) owner, permissions, 99);
                break;
            case 2:
                permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions((BuildLocationActivity) owner, permissions, 99);
                break;
            default:
                permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
                ActivityCompat.requestPermissions((QuestPreviewActivity) owner, permissions, 99);
                break;
        }
    }
}
