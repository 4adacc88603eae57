/*
 * Holds one object in value, whose kind is set by the int type that each constructor fixes, and
 * groups methods by the kind they cast value to: a handler, connection pool, migration map, value
 * map, content provider client, content info, keyboard or emoji helper, or a fragment, presenter,
 * downloader, receiver or layout manager. The same instance also acts as map, menu, network and
 * profile-install callback, with each callback casting value to the object it drives. A method
 * called on a holder built for another kind fails with ClassCastException. Listener roles usually
 * get their object through the (Object, int) constructor.
 */
package app.bridge;

import android.content.ClipData;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContentInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.menu.BaseMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.core.os.HandlerCompat;
import androidx.core.util.Preconditions;
import androidx.core.view.SoftwareKeyboardControllerCompat;
import androidx.emoji2.viewsintegration.EmojiTextViewHelper;
import androidx.fragment.app.FragmentActivity;
import androidx.profileinstaller.ProfileInstallReceiver;
import androidx.profileinstaller.ProfileInstaller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.migration.Migration;

import app.telmetix.ui.MapFragment;
import app.telmetix.ui.QuestListAdapter;
import download.DownloadCallback;
import download.QuestDownloader;
import download.SingleQuestDownloader;
import app.quest.map.QuestMapFragment;
import app.quest.map.PointsMapFragment;
import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;
import ui.handler.SyncMessageHandler;

import com.dorravia.walkquestbuilder.MainQuestBuildListActivity;
import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestbuilder.questactivity.BuildControlActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Route;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ObjectHolder implements
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapClickListener,
        Callback<List<QuestHeader>>,
        ProfileInstaller.DiagnosticsCallback,
        MenuPresenter.Callback
{

    /**
     * Fixed at construction. The constructors that take a Context, ContentInfo, View or TextView
     * set 6, 8, 9 and 19 themselves.
     */
    public final int type ;
    /**
     * Public and mutable, so any method's cast holds only while callers keep value matching type.
     */
    public Object value ;

    public static ObjectHolder instance ;

    /**
     * Type 1 gives a main-thread Handler, 3 leaves value null, 5 a connection pool, 7 an
     * insertion-ordered set, 20 a lock object, 29 the migration map. Any other number, including
     * 6, 8, 9 and 19, gets the HashMap that putAll fills.
     */
    public ObjectHolder( int type ) {
        this.type = type;
        // the held object depends on the type
        switch ( this.type ) {
            case 1 :
                Handler handler ;
                Looper mainLooper = Looper.getMainLooper() ;
                // API 28 and above expose an async handler factory, so no reflection is needed
                // there.
                if (Build.VERSION.SDK_INT >= 28) { handler = HandlerCompat.createAsync( mainLooper ); }
                else {
                    // Below API 28 the (Looper, Callback, boolean) constructor is not public, so
                    // it is reached by reflection. Passing true makes the handler's messages
                    // asynchronous, which lets them run past sync barriers on the main looper.
                    try {
                        Class<Handler> cls = Handler.class;
                        Class<?>[] clsArr = new Class[3];
                        clsArr[0] = Looper.class;
                        clsArr[1] = Handler.Callback.class;
                        clsArr[2] = Boolean.TYPE;
                        handler = cls.getDeclaredConstructor(clsArr).newInstance(
                                mainLooper,
                                null,
                                true
                        ) ;
                    } catch (IllegalAccessException | InstantiationException | NoSuchMethodException e) {
                        Log.w( "HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean)" +
                                " constructor", e
                        );
                        // Fallback when the hidden constructor cannot be used: an ordinary handler
                        // whose messages are synchronous.
                        handler = new Handler( mainLooper ) ;
                    } catch (InvocationTargetException e2) {
                        // Unwraps what the constructor itself threw, so runtime exceptions and
                        // errors reach the caller unchanged and only checked causes are wrapped.
                        Throwable cause = e2.getCause();
                        if (cause instanceof RuntimeException) {
                            throw ( ( RuntimeException ) cause ) ;
                        }
                        if (cause instanceof Error) {
                            throw ( ( Error ) cause ) ;
                        }
                        throw new RuntimeException( cause ) ;
                    }
                }
                this.value = handler ; break ;
            case 3 : break ;
            case 5 :
                // At most 5 idle connections kept, each evicted after 5 minutes idle.
                this.value = new ConnectionPool( 5, 5, TimeUnit.MINUTES ) ; break ;
            case 7 :
                this.value = new LinkedHashSet<>() ; break ;
            case 20 :
                // Plain monitor object that syncBarrier locks on.
                this.value = new Object() ;
                // Binds a main-looper handler whose messages go to SyncMessageHandler, which
                // receives this holder.
                new Handler(
                        Looper.getMainLooper(),
                        new SyncMessageHandler( this )
                ) ;
                break ;
            case 29 :
                this.value = new LinkedHashMap<>() ; break ;
            default :
                // String-keyed value map used by putAll.
                this.value = new HashMap<>() ;
        }
    }

    /**
     * Type 4 expects a String and wraps it, so "abc" gives "<abc>" and null gives "<null>". Type 8
     * prints the ContentInfo inside a ContentInfoCompat{...} label. Other types use the identity
     * form.
     */
    @Override
    public String toString() {
        switch ( type ) {
            case 4 : return "<" + ( (String) value ) + ">" ;
            case 8 : return "ContentInfoCompat{" + ( (ContentInfo) value ) + "}" ;
            default : return super.toString() ;
        }
    }

    // VALUE MAP (DEFAULT TYPE)

    public void putAll( HashMap map ) {
        // Copies each entry into value in iteration order. Keys must be Strings or the cast
        // throws. Entries already copied stay when a later entry throws, since nothing is rolled
        // back.
        for ( Map.Entry entry : (Set<Map.Entry>) map.entrySet() ) {
            String key = (String) entry.getKey();
            Object entryValue = entry.getValue();
            // Requires a default-type holder, whose value is the HashMap.
            HashMap values = (HashMap) this.value;
            if ( entryValue == null ) {
                values.put( key, null );
                continue;
            }
            Class cls = entryValue.getClass();
            // Exact class checks, so Short, Character or any subclass falls through to the
            // exception below. Null values are stored as null above.
            if ( cls == Boolean.class || cls == Byte.class || cls == Integer.class || cls == Long.class
                    || cls == Float.class || cls == Double.class || cls == String.class
                    || cls == Boolean[].class || cls == Byte[].class || cls == Integer[].class
                    || cls == Long[].class || cls == Float[].class || cls == Double[].class
                    || cls == String[].class ) {
                values.put( key, entryValue );
                continue;
            }
            // primitive arrays are stored boxed
            if ( cls == boolean[].class ) {
                boolean[] array = (boolean[]) entryValue;
                Boolean[] boxed = new Boolean[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else if ( cls == byte[].class ) {
                byte[] array = (byte[]) entryValue;
                Byte[] boxed = new Byte[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else if ( cls == int[].class ) {
                int[] array = (int[]) entryValue;
                Integer[] boxed = new Integer[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else if ( cls == long[].class ) {
                long[] array = (long[]) entryValue;
                Long[] boxed = new Long[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else if ( cls == float[].class ) {
                float[] array = (float[]) entryValue;
                Float[] boxed = new Float[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else if ( cls == double[].class ) {
                double[] array = (double[]) entryValue;
                Double[] boxed = new Double[array.length];
                for ( int i = 0; i < array.length; i++ ) { boxed[i] = array[i]; }
                values.put( key, boxed );
            } else {
                throw new IllegalArgumentException( "Key " + key + " has invalid type " + cls );
            }
        }
    }

    // CONTENT PROVIDER CLIENT (TYPE 6)

    public ObjectHolder( Context context, Uri uri ) {
        // The client is unstable, so a crash of the providing process does not kill this one.
        this.type = 6 ;
        // This is null when no provider matches the uri, which both close and query allow for.
        this.value = context.getContentResolver().acquireUnstableContentProviderClient( uri );
    }

    /**
     * Releases the client acquired in the constructor, and does nothing when none was found.
     */
    public void close() {
        ContentProviderClient client = ( ( ContentProviderClient ) value ) ;
        if ( client != null ) { client.release(); }
    }

    /**
     * Uses the fixed selection "query = ?", with bindArgs filling the placeholder, and no sort
     * order or cancellation. Returns null when there is no client or the remote call fails, so
     * callers must check for null and close any cursor they get.
     */
    public Cursor query(
            Uri uri, String[] projection ,
            String[] bindArgs
    ) {
        Object provider = this.value ; if ( provider != null ) {
            ContentProviderClient providerClient = ( ( ContentProviderClient ) provider ) ;
            try {
                return providerClient.query(
                        uri,
                        projection,
                        "query = ?",
                        bindArgs ,
                        null,
                        null
                );
            } catch ( RemoteException e ) {
                // A remote failure is logged and turned into the same null result as a missing
                // provider.
                Log.w( "FontsProvider", "Unable to query the content provider", e );
                return null;
            }
        } return null ;
    }

    // CONTENT INFO (TYPE 8)

    public ObjectHolder( ContentInfo contentInfo ) {
        type = 8 ;
        // Fails fast with NullPointerException on a null argument, before value is set.
        contentInfo.getClass();
        this.value = contentInfo ;
    }

    /**
     * These accessors delegate straight to the wrapped ContentInfo and need a type 8 holder.
     */
    public ClipData getClip() {
        ContentInfo contentInfo = ( ( ContentInfo ) value ) ;
        ClipData clip = contentInfo.getClip();
        return clip;
    }

    public int getFlags() {
        ContentInfo contentInfo = ( ( ContentInfo ) value ) ;
        int flags = contentInfo.getFlags();
        return flags;
    }

    public int getSource() {
        ContentInfo contentInfo = ( ( ContentInfo ) value ) ;
        int source = contentInfo.getSource();
        return source;
    }

    /**
     * Returns the same instance that was wrapped, not a copy.
     */
    public ContentInfo toContentInfo() {
        return ( ContentInfo ) value ;
    }

    // WINDOW INSETS CONTROLLER (TYPE 9)

    public ObjectHolder( View view ) {
        type = 9 ;
        // Type 9 holds a keyboard controller bound to the given view.
        value = new SoftwareKeyboardControllerCompat( view ) ;
    }

    // LINKED SET (TYPE 7) AND LOCK (TYPE 20)

    public synchronized void removeListener( Route route ) {
        ( (LinkedHashSet) value ).remove( route ) ;
    }

    /**
     * Takes and releases the monitor of value at once, so the caller blocks until any thread
     * holding that lock (the type 20 object) lets it go. A null value throws NullPointerException.
     */
    public void syncBarrier() {
        synchronized (this.value ) {
            return;
        }
    }

    // MIGRATIONS (TYPE 29)

    public void addMigrations( Migration... migrationArr ) {
        // value maps a start version to a TreeMap of end version to migration, so ends stay sorted
        // per start. Example: adding 1→3 then 1→2 gives {1: {2, 3}}. Adding 1→2 again replaces the
        // earlier one and logs a warning first.
        for ( Migration migration : migrationArr ) {
            int migrationStart = migration.startVersion ;
            int migrationEnd = migration.endVersion ;
            TreeMap<Integer, Migration> migrationMap ;
            LinkedHashMap<Integer, TreeMap<Integer, Migration>> migrations = (
                    (LinkedHashMap<Integer, TreeMap<Integer, Migration>>) value
            ) ;
            TreeMap<Integer, Migration> treeMap =
                    migrations.get( migrationStart ) ;
            // First migration from this start version creates its inner map.
            if ( treeMap == null ) {
                migrationMap = new TreeMap<>() ;
                migrations.put( migrationStart, migrationMap ) ;
            } else { migrationMap = treeMap ; }
            if ( migrationMap.containsKey( migrationEnd ) ) {
                Log.w(
                        "ROOM",
                        "Overriding migration " + migrationMap.get( migrationEnd ) +
                                " with " + migration
                );
            }
            migrationMap.put( migrationEnd, migration ) ;
        }
    }

    // EMOJI TEXT VIEW (TYPE 19)

    public ObjectHolder( TextView textView ) {
        type = 19 ;
        // Throws NullPointerException with this message before any helper is built.
        Preconditions.checkNotNull( textView, "textView cannot be null" ) ;
        this.value = new EmojiTextViewHelper( textView ) ;
    }

    /**
     * No checks: the caller must pass a value whose class matches what the methods used with this
     * type expect.
     */
    public ObjectHolder( Object value , int type ) {
        this.type = type ;
        this.value = value ;
    }

    // QUEST MARKERS

    @Override
    public boolean onMarkerClick( Marker marker ) {
        // value must be a MapFragment and the marker tag a QuestHeader. The tapped quest's UID is
        // saved as the current quest before the cached quest is cleared, so getCurrentQuest
        // reloads for the new UID. Returning false leaves the tap to the map's default marker
        // handling, and true means the builder screen was opened.
        MapFragment mapFragment = ( ( MapFragment ) value );
        QuestHeader header = ( QuestHeader ) marker.getTag();
        FragmentActivity fragmentActivity = mapFragment.getActivity();
        boolean handled = false;
        if ( fragmentActivity != null && header != null ) {
            QuestCache cache = QuestCache.getInstance();
            Context context = mapFragment.getContext();
            String uid = header.getUID();
            PrefsHelper.getInstance( context ).putString( "CUR_QUEST_UID", uid );
            // Clearing the cached quest forces the lookup below to load the newly selected one.
            cache.currentQuest = null;
            if ( QuestCache.getInstance().getCurrentQuest( mapFragment.getContext() ) == null ) {
                // the quest is not stored locally yet, so fetch it once
                if ( QuestCache.isDownloadMode() && !mapFragment.downloadRequested ) {
                    Toast.makeText( mapFragment.getContext(), "Wait for Quest downloaded", Toast.LENGTH_SHORT ).show();
                    // Set before the download starts, so further taps while the flag is true start
                    // no more downloads.
                    mapFragment.downloadRequested = true;
                    String questUid = QuestCache.getCurrentQuestUid( mapFragment.getContext() );
                    // The file path repeats the UID, so UID "q1" gives "q1/q1.json" under the list
                    // prefix.
                    new SingleQuestDownloader( mapFragment )
                            .download( "https://quests.example/walkquest/"
                                    .concat( QuestCache.getListPrefix() ), questUid + "/" + questUid + ".json" );
                }
            } else {
                Intent intent = new Intent( mapFragment.getContext(), BuildControlActivity.class );
                mapFragment.getActivity().startActivity( intent );
                handled = true;
            }
        }
        return handled;
    }

    // MENU CALLBACKS

    @Override
    public boolean onOpenSubMenu( MenuBuilder menuBuilder ) {
        // value must be the BaseMenuPresenter whose callback receives the forwarded events.
        BaseMenuPresenter menuPresenter = ( ( BaseMenuPresenter ) value ) ;
        // A root menu is not forwarded. Sub menus go to the presenter's callback, and without a
        // callback the result is false.
        if ( menuBuilder == menuBuilder.getRootMenu() ) { return false; }
        ( ( SubMenuBuilder ) menuBuilder ).getItem().getClass() ;
        // These getClass calls act as null checks on the submenu's item and the presenter. A
        // non-root menu that is not a SubMenuBuilder fails the cast with ClassCastException.
        menuPresenter.getClass() ;
        MenuPresenter.Callback callback = menuPresenter.getCallback() ;
        return callback != null && callback.onOpenSubMenu( menuBuilder ) ;
    }

    @Override
    public void onCloseMenu( MenuBuilder menuBuilder, boolean allMenusAreClosing ) {
        BaseMenuPresenter menuPresenter = ( ( BaseMenuPresenter ) value ) ;
        if ( menuBuilder instanceof SubMenuBuilder ) {
            // Closing a submenu also closes its root menu, so no parent stays open behind it.
            menuBuilder.getRootMenu().close( false ) ;
        }
        MenuPresenter.Callback callback = menuPresenter.getCallback() ;
        // The close is forwarded whether or not it came from a submenu.
        if ( callback != null ) { callback.onCloseMenu( menuBuilder, allMenusAreClosing ); }
    }

    // QUEST BUILDER

    @Override
    public void onMapClick( LatLng latLng ) {
        // Below zoom 15 a tap only zooms toward that spot: below 6.5 it goes to 7.5, otherwise to
        // 15. So zoom 5 gives 7.5 and zoom 10 gives 15. At zoom 15 or more, the tap places or
        // moves a quest point.
        PointsMapFragment mapFragment2 = ( ( PointsMapFragment ) value );
        boolean zoomedOut = mapFragment2.map.getCameraPosition().zoom < 15.0f ;
        if ( zoomedOut ) {
            // zoom in first instead of placing a point
            float camZoom = 15.0f ;
            if ( mapFragment2.map.getCameraPosition().zoom < 6.5f ) { camZoom = 7.5f; }
            mapFragment2.moveCamera( latLng.latitude, latLng.longitude, camZoom );
        }
        else {
            QuestPoint point = mapFragment2.quest.getCurrentPoint() ;
            if ( mapFragment2.getActivity() != null ) {
                // Assumes the host activity is a BuildPointsActivity.
                BuildPointsActivity activity = (BuildPointsActivity) mapFragment2.getActivity();
                double lat = latLng.latitude;
                // Points change only when not in download mode and the activity is not locked.
                if ( !QuestCache.isDownloadMode() && !activity.isLocked ) {
                    double radius ;
                    boolean editing = activity.isEditing ;
                    // In edit mode the current point is moved, otherwise a fresh point is built
                    // for insertion.
                    QuestPoint point2 = editing ? activity.quest.getCurrentPoint() : new QuestPoint() ;
                    if (point2 != null) {
                        // Hides the keyboard before the radius field is read.
                        ActivityUtils.hideKeyboard(activity);
                        try {
                            EditText editText = activity.findViewById(R.id.point_radius);
                            double parseDouble = Double.parseDouble(editText.getText().toString());
                            // A value above 0.1 is raised to at least 0.999999, so 0.5 becomes
                            // 0.999999 and 25 stays 25. Anything at or below 0.1, such as 0 or -3,
                            // becomes 10.
                            radius = ( parseDouble > 0.1d ) ? Math.max( 0.999999d , parseDouble ) : 10.0d ;
                        }
                        catch ( NumberFormatException e ) {
                            System.out.println("Could not parse " + e);
                            // Unparsable text keeps the point's own radius when it is above 0.1,
                            // otherwise 10.
                            radius = ( point2.getRad() > 0.1d ) ? point2.getRad() : 10.0d ;
                        }
                        point2.setLat( lat );
                        point2.setLng( latLng.longitude );
                        point2.setRad( radius );
                        // Only a new point is inserted after the current one and checked for
                        // overlap, because an edited point is already in the quest.
                        if ( !editing ) {
                            activity.quest.insertPointAfterCurrent( point2 );
                            activity.warnIfOverlapping( point2 );
                        }
                        // Saved after the change, then the screen and map are refreshed from the
                        // saved state.
                        QuestCache.getInstance().saveCurrentQuest( activity );
                        activity.refreshPointInfo();
                        mapFragment2.updatePoint(point);
                    }
                }
            }
        }
    }

    // MAP FRAGMENT

    @Override
    public void onMapLoaded() {
        // value must be a QuestMapFragment. The callback is removed first so it runs once per
        // registration. The current zoom is stored as LAST_ZOOM before the camera moves to the
        // target, and without a target nothing else happens.
        QuestMapFragment mapFragment = ( ( QuestMapFragment ) value );
        mapFragment.map.setOnMapLoadedCallback(null);
        LatLng findTargetLatLng = mapFragment.findTargetLatLng() ;
        if ( findTargetLatLng != null ) {
            float zoom = mapFragment.map.getCameraPosition().zoom;
            Context context = mapFragment.getContext();
            PrefsHelper.getInstance( context )
            .putFloat( "LAST_ZOOM", zoom );
            mapFragment.moveCamera( findTargetLatLng.latitude, findTargetLatLng.longitude );
        }
    }

    // PROFILE INSTALLER

    @Override
    public void onResultReceived( int code, Object data ) {
        // Turns the code into its result name, with 9 or any unknown code giving an empty string.
        // Codes 6, 7 and 8 are logged as errors with data cast to Throwable, so data must then be
        // a Throwable or null. The code is then handed to the receiver held in value.
        String result;
        switch ( code ) {
            case 1 : result = "RESULT_INSTALL_SUCCESS" ; break ;
            case 2 : result = "RESULT_ALREADY_INSTALLED" ; break ;
            case 3 : result = "RESULT_UNSUPPORTED_ART_VERSION" ; break ;
            case 4 : result = "RESULT_NOT_WRITABLE" ; break ;
            case 5 : result = "RESULT_DESIRED_FORMAT_UNSUPPORTED" ; break ;
            case 6 : result = "RESULT_BASELINE_PROFILE_NOT_FOUND" ; break ;
            case 7 : result = "RESULT_IO_EXCEPTION" ; break ;
            case 8 : result = "RESULT_PARSE_EXCEPTION" ; break ;
            case 10 : result = "RESULT_INSTALL_SKIP_FILE_SUCCESS" ; break ;
            case 11 : result = "RESULT_DELETE_SKIP_FILE_SUCCESS" ; break ;
            default : result = "" ; break ;
        }
        if ( code != 6 && code != 7 && code != 8 ) {
            Log.d( "ProfileInstaller", result );
        } else {
            Log.e( "ProfileInstaller", result, (Throwable) data );
        }
        ( ( ProfileInstallReceiver ) value ).setResultCode( code );
    }

    @Override
    public void onDiagnosticReceived( int code, Object data ) {
        // Logs one fixed diagnostic message; code and data are not read.
        Log.d( "ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED" );
    }

    // QUEST DOWNLOAD

    @Override
    public void onResponse( Call<List<QuestHeader>> call ,
                            Response<List<QuestHeader>> response) {
        // value must be a QuestDownloader whose listener, if set, is a MainQuestBuildListActivity.
        // With no listener a successful response changes nothing. A non-2xx response shows the
        // activity's error and logs the HTTP code.
        if ( response.isSuccessful() ) {
            List<QuestHeader> body = response.body();
            QuestDownloader questDownloader = ( ( QuestDownloader ) value ) ;
            DownloadCallback downloadCallback = questDownloader.listener;
            if (downloadCallback != null) {
                MainQuestBuildListActivity activity =
                        (MainQuestBuildListActivity) downloadCallback;
                activity.loading = false;
                if (body != null) {
                    QuestCache cache = QuestCache.getInstance();
                    cache.getClass();
                    // Removing through the iterator avoids ConcurrentModificationException, but it
                    // needs a list that supports removal.
                    Iterator it = body.iterator();
                    while (it.hasNext()) {
                        if (((QuestHeader) it.next()).hasCriticalProblem()) {
                            it.remove();
                        }
                    }
                }
                // A successful response with no body refreshes the list and shows ERROR in the
                // status text.
                if (body == null) {
                    activity.refreshList();
                    TextView noDataView = activity.findViewById(R.id.empty_status_text);
                    noDataView.setText("ERROR");
                } else {
                    activity.quests = body;
                    QuestListAdapter adapter = activity.adapter;
                    List<QuestHeader> adapterData = adapter.quests;
                    // The adapter's own list is cleared and refilled, so the adapter keeps its
                    // list object and sees the new headers after notifyDataSetChanged.
                    adapterData.clear();
                    adapterData.addAll(body);
                    adapter.notifyDataSetChanged();
                    activity.questList.setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.loading_spinner).setVisibility(View.GONE);
                    activity.findViewById(R.id.empty_status_text).setVisibility(View.GONE);
                    activity.findViewById(R.id.code_prompt).setVisibility(View.GONE);
                    TextView text = activity.findViewById(R.id.text_label);
                    int mode = QuestCache.questMode;
                    // Waiting mode shows the offline live label, local private mode the offline
                    // cached label, and every other mode the live label.
                    text.setText(
                            mode == QuestCache.MODE_WAITING
                                    ? R.string.text_offline_live
                                    : mode == QuestCache.MODE_LOCALPRIV
                                    ? R.string.text_offline_cached
                                    : R.string.text_actual_live
                    );
                    // Stores the filtered headers in the cache.
                    QuestCache.getInstance().setHeaders(activity, activity.quests);
                }
            }
        } else {
            DownloadCallback downloadCallback = ((QuestDownloader) value).listener;
            if (downloadCallback != null) {
                ((MainQuestBuildListActivity) downloadCallback).showError();
            }
            Log.e( "QuestDownloader", "Error: " + response.code());
        }
    }

    @Override
    public void onFailure(Call<List<QuestHeader>> call, Throwable th) {
        // Called for network or conversion failures, which get no HTTP code. The activity shows
        // its error and the message is logged.
        QuestDownloader questDownloader = ( ( QuestDownloader ) value ) ;
        DownloadCallback downloadCallback = questDownloader.listener;
        if (downloadCallback != null) {
            ((MainQuestBuildListActivity) downloadCallback).showError();
        }
        String message = "Failure: " + th.getMessage();
        Log.e("QuestDownloader", message);
    }

    // LAYOUT MANAGER BOUNDS

    public View getChildAt(int i) {
        // These helpers need value to be a RecyclerView.LayoutManager and measure horizontal
        // bounds with left and right edges.
        return ( ( RecyclerView.LayoutManager ) value ).getChildAt(i);
    }

    public int getParentStart() {
        // The parent's usable area starts after its left padding.
        int start = ( ( RecyclerView.LayoutManager ) value ).getPaddingLeft() ;
        return start;
    }

    public int getChildStart(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) value ;
        layoutManager.getClass();
        // The child's outer left edge includes decoration and margin: left 40, decoration 4,
        // margin 8 gives 28.
        int left = view.getLeft()
                - layoutManager.getLeftDecorationWidth( view )
                - layoutParams.leftMargin;
        return left;
    }

    public int getChildEnd(View view) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) value ;
        layoutManager.getClass();
        // The child's outer right edge includes decoration and margin: right 200, decoration 4,
        // margin 8 gives 212.
        int right = view.getRight()
                + layoutManager.getRightDecorationWidth( view )
                + layoutParams.rightMargin;
        return right;
    }

    public int getParentEnd() {
        RecyclerView.LayoutManager layoutManager = (RecyclerView.LayoutManager) value ;
        // Width minus right padding: 1080 and 16 give 1064.
        int remainingSpace = layoutManager.getWidth() - layoutManager.getPaddingRight();
        return remainingSpace;
    }

    public void s(int i, float f) {}

    public void l(int i) {}

    public void o(int i) {}
}
