package app.quest.map;

import B1.h;
import B1.k_2;
import B1.l_2;
import B1.m_2;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.google.android.gms.maps.model.LatLng;

import ui.dialog.ActivityUtils;

import java.util.Collections;

import w1.f_2;
import w1.g_2;

public final class PointMarkerListener implements z1.d_2, z1.b_2 {
    public final QuestMapFragment2 fragment;

    public PointMarkerListener(QuestMapFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean c(h marker) {
        QuestPoint qp = (QuestPoint) marker.b();
        // Returns false when the marker yields no QuestPoint. Every early exit after this returns
        // true.
        if (qp == null) return false;

        QuestMapFragment2 mf = fragment;
        QuestPoint prevcur = mf.quest.getCurrentPoint();
        int ind = mf.quest.getQuestPoints().indexOf(qp);
        if (ind < 0) return true;
        if (mf.getActivity() == null) return true;
        BuildPointsActivity bpa = (BuildPointsActivity) mf.getActivity();
        if (bpa.quest.getNumPoints() == 0) return true;
        // Repeats the bounds check against the activity's quest, which is the one changed below.
        if (ind < 0 || ind >= bpa.quest.getNumPoints()) {
            return true;
        }
        ActivityUtils.prepare(bpa);
        boolean locked = bpa.isLocked;

        int indcur;
        // Unlocked: the tapped point becomes current and the quest is saved. Tapping the current
        // point does nothing.
        if (!locked) {
            indcur = bpa.quest.getIndCurPoint();
            if (indcur == ind) return true;
            bpa.quest.setIndCurPoint(ind);
            QuestCache.getInstance().saveCurrentQuest(bpa);
        } else {
            indcur = bpa.quest.getIndCurPoint();
            // Locked: only points after the current one count. The tapped point moves to just
            // after the current one and becomes current. With hideCurrentIndex the index is -1, so
            // the point moves to the front.
            int indPoint = bpa.hideCurrentIndex ? -1 : Math.min(Math.max(0, indcur), bpa.quest.getNumPoints() - 1);
            if (indPoint >= ind) return true;

            QuestPoint p = (QuestPoint) bpa.quest.getQuestPoints().get(ind);
            // Since ind is greater than indPoint, removing first leaves the insertion index valid.
            // For example, with current 2 and a tap on 5, the point moves to index 3.
            bpa.quest.getQuestPoints().remove(ind);
            bpa.quest.getQuestPoints().add(indPoint + 1, p);
            bpa.quest.setIndCurPoint(indPoint + 1);
            bpa.hideCurrentIndex = false;
        }
        // repaint point information
        bpa.refreshPointInfo();
        // refresh marker of activated point
        QuestMapFragment2.updateMarker(mf, prevcur);
        QuestPoint c = mf.quest.getCurrentPoint();
        if (c != prevcur) {
            QuestMapFragment2.updateMarker(mf, c);
        }
        // When pending, links the new current point to the point before it; index 0 has no
        // predecessor.
        if (mf.pending && (indcur = mf.quest.getIndCurPoint()) >= 1 && indcur <= mf.quest.getNumPoints() - 1) {
            QuestPoint current = mf.quest.getCurrentPoint();
            QuestPoint prev = (QuestPoint) mf.quest.getQuestPoints().get(indcur - 1);
            if (current != null && prev != null) {
                int color = mf.getResources().getColor(R.color.turquoise);
                J0.c_2 map = mf.map;
                l_2 options = new l_2();
                options.o = false;
                LatLng[] points = {new LatLng(current.getLat(), current.getLng()), new LatLng(prev.getLat(), prev.getLng())};
                Collections.addAll(options.i, points);
                options.k = color;
                options.j = 5.0F;
                k_2 pol;
                // add the polyline through the map delegate
                try {
                    t1.a_2 delegate = (A1.e_2) map.j;
                    Parcel data = delegate.e();
                    g_2.b(data, options);
                    Parcel reply = delegate.d(data, 9);
                    IBinder binder = reply.readStrongBinder();
                    f_2 polylineDelegate;
                    if (binder == null) {
                        polylineDelegate = null;
                    } else {
                        IInterface local = binder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
                        polylineDelegate = local instanceof f_2 ? (f_2) local
                                : new w1.d_2(binder,
                                "com.google.android.gms.maps.model.internal.IPolylineDelegate", 3);
                    }
                    reply.recycle();
                    pol = new k_2(polylineDelegate);
                } catch (RemoteException e) {
                    // A RemoteException from the map delegate is rethrown unchecked.
                    throw new m_2(e);
                }
                mf.polylines.add(pol);
            }
        }
        return false;
    }

    @Override
    public void v() {
        QuestMapFragment2 mf = fragment;
        // Saves the zoom under LAST_ZOOM and then moves to the target at zoom 15, only when a
        // target exists.
        mf.map.q(null);
        LatLng pos = mf.getTargetLatLng();
        if (pos != null) {
            float zoom = mf.map.h().j;
            e1.f_2.v(mf.getContext()).C("LAST_ZOOM", zoom);
            mf.moveCamera(pos.i, pos.j, 15);
        }
    }
}
