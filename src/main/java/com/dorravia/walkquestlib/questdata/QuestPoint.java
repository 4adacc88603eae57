/*
 * Holds one quest point: its coordinates and radius, its progress status, whether the quester is
 * inside its circle, and optional task, legend and navigation data, all kept in fields that Gson
 * can read and write. Location updates go through questerLocationChanged, which measures distance
 * with hasOverlap and moves the status and side. getShowType and pointerIsMarker then turn that
 * state into a display category. The setters create the Legend and Navigation holders lazily, only
 * when a value differs from what the getters report without a holder, so a point with default
 * settings keeps them null. reset returns progress to its start and keeps the configuration.
 */
package com.dorravia.walkquestlib.questdata;

import android.location.Location;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import static ui.dialog.PrefsHelper.isNotEmpty;

public class QuestPoint {
  /**
   * hasOverlap treats a radius at or below this, such as 0, as unset and uses DEFAULT_RADIUS in
   * its place.
   */
  public static final double MIN_RADIUS = 0.999999;
  /**
   * Fallback radius in metres, the unit Location.distanceBetween returns; it is also the initial
   * value of mRad.
   */
  public static final double DEFAULT_RADIUS = 10;

  /**
   * Progress of the point; in this class, only questerLocationChanged (INIT or AWAKENED to
   * REACHED), setStatus and reset change it.
   */
  public enum Status {
    @SerializedName("init") INIT,
    @SerializedName("reached") REACHED,
    @SerializedName("postponed") POSTPONED,
    @SerializedName("awakened") AWAKENED,
    @SerializedName("solved") SOLVED;
  }

  public enum ShowType {
    @SerializedName("hide") HIDE,
    @SerializedName("current_inside") CURRENT_INSIDE,
    @SerializedName("current_outside") CURRENT_OUTSIDE,
    @SerializedName("postponed") POSTPONED,
    @SerializedName("solved") SOLVED,
    @SerializedName("solved_first") SOLVED_FIRST;
  }

  /**
   * Whether the last location given to questerLocationChanged lay within the radius; it is tracked
   * apart from status, so a solved point still records entry and exit.
   */
  public enum Side {
    @SerializedName("outside") OUTSIDE,
    @SerializedName("inside") INSIDE;
  }

  private double mLat;
  private double mLng;
  private double mRad = DEFAULT_RADIUS;
  private boolean mFirst = false;
  private boolean mMarkerOnly = false;
  private Status mStatus = Status.INIT;
  private Side mSide = Side.OUTSIDE;

  private TaskOfPoint mTaskOfPoint;
  private Legend mLegend;

  private Navigation mNavigation;

  public QuestPoint() {}

  public double getLat() {
    return mLat;
  }

  public double getLng() {
    return mLng;
  }

  public double getRad() {
    return mRad;
  }

  public boolean isFirst() {
    return mFirst;
  }

  public boolean isMarkerOnly() {
    return mMarkerOnly;
  }

  public Status getStatus() {
    return mStatus;
  }

  public boolean isInit() {
    return mStatus == Status.INIT;
  }

  public boolean isReached() {
    return mStatus == Status.REACHED;
  }

  public boolean isPostponed() {
    return mStatus == Status.POSTPONED;
  }

  public boolean isAwakened() {
    return mStatus == Status.AWAKENED;
  }

  public boolean isSolved() {
    return mStatus == Status.SOLVED;
  }

  /**
   * Non-current points show only as SOLVED or SOLVED_FIRST, as POSTPONED, or as HIDE. A current
   * point that is REACHED, AWAKENED or SOLVED shows by its side. A current INIT or POSTPONED point
   * is HIDE when isHideUnreachedNavigation holds, otherwise CURRENT_OUTSIDE.
   */
  public ShowType getShowType(boolean isCurrent) {
    if (mStatus == Status.SOLVED && !isCurrent) {
      return mFirst ? ShowType.SOLVED_FIRST : ShowType.SOLVED;
    } else if (!isCurrent) {
      return mStatus == Status.POSTPONED ? ShowType.POSTPONED : ShowType.HIDE;
    } else if (mStatus == Status.REACHED || mStatus == Status.AWAKENED || mStatus == Status.SOLVED) {
      return mSide == Side.INSIDE ? ShowType.CURRENT_INSIDE : ShowType.CURRENT_OUTSIDE;
    } else {
      return isHideUnreachedNavigation() ? ShowType.HIDE : ShowType.CURRENT_OUTSIDE;
    }
  }

  public Side getSide() {
    return mSide;
  }

  public boolean isInside() {
    return mSide == Side.INSIDE;
  }

  public boolean isOutside() {
    return mSide == Side.OUTSIDE;
  }

  /**
   * True for the first point, for marker-only points and for solved points, whatever their side or
   * whether they are current.
   */
  public boolean pointerIsMarker() {
    return mFirst || mMarkerOnly || mStatus == Status.SOLVED;
  }

  /**
   * Takes digits three to six after the decimal point of each coordinate, truncated: for lat
   * 12.345678, dLat is 1234.5678 and its fraction times 10000 gives roughly 5678. Latitude fills
   * the upper 32 bits and longitude the lower 32.
   */
  public long generateSeed() {
    double dLat = mLat*100;
    double dLng = mLng*100;
    // The 0xFFFFFFFFL mask stops a negative longitude part, which truncation gives for negative
    // coordinates, from sign-extending over the latitude bits.
    return (((long)((dLat - (int)dLat) * 10000)) << 32) | (((long)((dLng - (int)dLng) * 10000)) & 0xFFFFFFFFL);
  }

  /**
   * constructs location parameters used to identify the point {@code double[]{lat, lng, rad}}
   */
  public double[] getLocation() {
    return new double[]{mLat, mLng, mRad};
  }

  public void setRad(double rad) {
    // The radius keeps one decimal place through QuestCache.roundDecimal; setLat and setLng keep
    // seven.
    this.mRad = QuestCache.roundDecimal(rad, 1);;
  }

  public void setLat(double lat) {
    this.mLat = QuestCache.roundDecimal(lat, 7);
  }

  public void setLng(double lng) {
    this.mLng = QuestCache.roundDecimal(lng, 7);
  }

  public void setFirst(boolean isFirst) {
    this.mFirst = isFirst;
  }

  public void setMarkerOnly(boolean isMarkerOnly) {
    this.mMarkerOnly = isMarkerOnly;
  }

  public void setStatus(Status status) {
    this.mStatus = status;
  }

  public void setSide(Side side) {
    this.mSide = side;
  }

  public TaskOfPoint getTaskOfPoint() {
    return mTaskOfPoint;
  }

  public void setTaskOfPoint(TaskOfPoint taskOfPoint) {
    mTaskOfPoint = taskOfPoint;
  }

  /**
   * Setting UNDEFINED never creates a TaskOfPoint, and any other type creates one if absent. The
   * stored type is raw, so getTaskType may still report UNDEFINED until the matching data is
   * filled in.
   */
  public void setTaskType(TaskOfPoint.TaskType taskType) {
    if (taskType == TaskOfPoint.TaskType.UNDEFINED) {
      if (mTaskOfPoint != null) {
        mTaskOfPoint.setTaskType(taskType);
      }
    } else {
      if (mTaskOfPoint == null) {
        mTaskOfPoint = new TaskOfPoint();
      }
      mTaskOfPoint.setTaskType(taskType);
    }
  }

  /**
   * Text that isNotEmpty rejects only nulls the text of an existing task and never creates one;
   * other text creates the task if needed.
   */
  public void setTask(String task) {
    if (!isNotEmpty(task)) {
      if (mTaskOfPoint != null) {
        mTaskOfPoint.setTextTask(null);
      }
    } else {
      if (mTaskOfPoint == null) {
        mTaskOfPoint = new TaskOfPoint();
      }
      mTaskOfPoint.setTextTask(task);
    }
  }

  /**
   * Uses the validated getTaskType, so here a QUESTION whose answer or text is missing counts as
   * undefined.
   */
  public boolean isTaskOfPointUndefined() {
    return mTaskOfPoint == null || mTaskOfPoint.getTaskType() == TaskOfPoint.TaskType.UNDEFINED;
  }

  /**
   * Location.distanceBetween writes the distance in metres to result[0] and bearings to later
   * slots; only the distance is returned.
   */
  public static float getDistance(double lat1, double lng1, double lat2, double lng2) {
    float[] result = new float[5];
    Location.distanceBetween(lat1, lng1, lat2, lng2, result);
    return result[0];
  }

  public boolean hasOverlap(double lat, double lng) {
    double distance = getDistance(lat, lng, mLat, mLng);
    Log.i("QuestPoint", "hasOverlap: distance from me(" + mLat + ", " + mLng + ") to (" + lat + ", " + lng + ") = " + distance);
    // The comparison is strict: with mRad 0 the 10 m default applies, so a fix 9.5 m away overlaps
    // and one 10 m away does not.
    return distance < (mRad > MIN_RADIUS ? mRad : DEFAULT_RADIUS);
  }

  /**
   * Returns true when the status or side changed. Postponed points ignore location. A current
   * point at INIT or AWAKENED that is entered becomes REACHED and INSIDE. Every other case only
   * flips the side when the radius is crossed: a REACHED point already inside that stays inside
   * returns false.
   */
  public boolean questerLocationChanged(double lat, double lng, boolean isCurrent) {
    if (mStatus == Status.POSTPONED) {
      return false;
    }
    boolean hasOverlap = hasOverlap(lat, lng);
    Log.i("QuestPoint", "questerLocationChanged: " + lat + " " + lng);
    if (hasOverlap && isCurrent && (mStatus == Status.INIT || mStatus == Status.AWAKENED)) {
      mStatus = Status.REACHED;
      mSide = Side.INSIDE;
      return true;
    }

    // Reached only when the first branch did not apply, so a non-current point, or one already
    // REACHED or SOLVED, changes side without changing status.
    if (hasOverlap && mSide == Side.OUTSIDE) {
      mSide = Side.INSIDE;
      return true;
    } else if (!hasOverlap && mSide == Side.INSIDE) {
      mSide = Side.OUTSIDE;
      return true;
    } else {
      return false;
    }
  }

  /**
   * Clears progress only: the status, the side, the task's try count and the show-me start time.
   * Coordinates, texts and flags stay.
   */
  public void reset() {
    mStatus = Status.INIT;
    mSide = Side.OUTSIDE;
    if (mTaskOfPoint != null) {
      mTaskOfPoint.reset();
    }
    if (mNavigation != null) {
      mNavigation.mShowMeStartTime = 0;
    }
  }

  public Legend getLegend() {
    return mLegend;
  }

  public void setLegend(Legend legend) {
    this.mLegend = legend;
  }

  public Navigation getNavigation() {
    return mNavigation;
  }

  public void setNavigation(Navigation navigation) {
    this.mNavigation = navigation;
  }

  public boolean getAddLegend() {
    return mLegend != null && mLegend.mAdd;
  }

  public void setAddLegend(boolean addLegend) {
    if (!addLegend) {
      if (mLegend != null) {
        mLegend.mAdd = false;
      }
    } else {
      if (mLegend == null) {
        mLegend = new Legend();
      }
      mLegend.mAdd = addLegend;
    }
  }

  public boolean getAddNavigation() {
    return mNavigation != null && mNavigation.mAdd;
  }

  /**
   * False never creates a Navigation, since getAddNavigation already reports false without one.
   */
  public void setAddNavigation(boolean addNavigation) {
    if (!addNavigation) {
      if (mNavigation == null) {
        return;
      } else {
        mNavigation.mAdd = false;
      }
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mAdd = addNavigation;
    }
  }

  /**
   * Without a Navigation this reads true, matching the field default, so
   * setEnabledShowMeNavigation creates a holder only to store false.
   */
  public boolean getEnabledShowMeNavigation() {
    return mNavigation == null || mNavigation.mEnabledShowMe;
  }

  public void setEnabledShowMeNavigation(boolean enabledShowMeNavigation) {
    if (!enabledShowMeNavigation) {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mEnabledShowMe = false;
    } else {
      if (mNavigation == null) {
        return;
      } else {
        mNavigation.mEnabledShowMe = true;
      }
    }
  }

  /**
   * Without a Navigation this reads false, so the setter below creates a holder only to store
   * true.
   */
  public boolean getEnabledFarNearsNavigation() {
    return mNavigation != null && mNavigation.mEnabledFarNears;
  }

  public void setEnabledFarNearsNavigation(boolean enabledFarNearsNavigation) {
    if (!enabledFarNearsNavigation) {
      if (mNavigation == null) {
        return;
      } else {
        mNavigation.mEnabledFarNears = false;
      }
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mEnabledFarNears = true;
    }
  }

  /**
   * Needs both the add flag and non-null text; an image or title alone is not enough.
   */
  public boolean hasLegend() {
    return mLegend != null && mLegend.mAdd && mLegend.mText != null;
  }

  public boolean hasNavigation() {
    return mNavigation != null && mNavigation.mAdd && mNavigation.mText != null;
  }

  /**
   * Unlike getHideUnreachedNavigation, which reports true with no Navigation, this also needs
   * hasNavigation to hold; getShowType uses this one.
   */
  public boolean isHideUnreachedNavigation() {
    return hasNavigation() && mNavigation.mHideUnreached;
  }

  /**
   * The show-me and far/near options count only on points whose navigation hides them while they
   * are unreached.
   */
  public boolean enabledShowMeNavigation() {
    return isHideUnreachedNavigation() && mNavigation.mEnabledShowMe;
  }

  public boolean enabledFarNearsNavigation() {
    return isHideUnreachedNavigation() && mNavigation.mEnabledFarNears;
  }

  public boolean getHideUnreachedNavigation() {
    return mNavigation == null || mNavigation.mHideUnreached;
  }

  public void setHideUnreachedNavigation(boolean hideUnreachedNavigation) {
    if (!hideUnreachedNavigation) {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mHideUnreached = false;
    } else {
      if (mNavigation == null) {
        return;
      } else {
        mNavigation.mHideUnreached = true;
      }
    }
  }

  /**
   * Reports 0 without a Navigation, the same value that reset writes into an existing one.
   */
  public long getStartTimeNavigation() {
    return mNavigation != null ? mNavigation.mShowMeStartTime : 0;
  }

  /**
   * Zero with no Navigation leaves the holder absent, since the getter already reports 0; any
   * other value, or zero on an existing holder, is stored.
   */
  public void setStartTimeNavigation(long startTimeNavigation) {
    if (startTimeNavigation == 0 && mNavigation == null) {
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mShowMeStartTime = startTimeNavigation;
    }
  }

  public String getTextLegend() {
    return mLegend == null ? null : mLegend.mText;
  }

  /**
   * The text, image and title setters share one rule: an empty value nulls the field on an
   * existing holder without creating one. Clearing the text makes hasLegend or hasNavigation
   * false.
   */
  public void setTextLegend(String text) {
    if (!isNotEmpty(text)) {
      if (mLegend != null) {
        mLegend.mText = null;
      }
    } else {
      if (mLegend == null) {
        mLegend = new Legend();
      }
      mLegend.mText = text;
    }
  }

  public String getImageLegend() {
    return mLegend == null ? null : mLegend.mImageName;
  }

  public void setImageLegend(String imageName) {
    if (!isNotEmpty(imageName)) {
      if (mLegend != null) {
        mLegend.mImageName = null;
      }
    } else {
      if (mLegend == null) {
        mLegend = new Legend();
      }
      mLegend.mImageName = imageName;
    }
  }

  public String getTitleLegend() {
    return mLegend == null ? null : mLegend.mTitle;
  }

  public void setTitleLegend(String title) {
    if (!isNotEmpty(title)) {
      if (mLegend != null) {
        mLegend.mTitle = null;
      }
    } else {
      if (mLegend == null) {
        mLegend = new Legend();
      }
      mLegend.mTitle = title;
    }
  }

  public String getTextNavigation() {
    return mNavigation == null ? null : mNavigation.mText;
  }

  public void setTextNavigation(String text) {
    if (!isNotEmpty(text)) {
      if (mNavigation != null) {
        mNavigation.mText = null;
      }
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mText = text;
    }
  }

  public String getImageNavigation() {
    return mNavigation == null ? null : mNavigation.mImageName;
  }

  public void setImageNavigation(String imageName) {
    if (!isNotEmpty(imageName)) {
      if (mNavigation != null) {
        mNavigation.mImageName = null;
      }
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mImageName = imageName;
    }
  }

  public String getTitleNavigation() {
    return mNavigation == null ? null : mNavigation.mTitle;
  }

  public void setTitleNavigation(String title) {
    if (!isNotEmpty(title)) {
      if (mNavigation != null) {
        mNavigation.mTitle = null;
      }
    } else {
      if (mNavigation == null) {
        mNavigation = new Navigation();
      }
      mNavigation.mTitle = title;
    }
  }

  /**
   * Field defaults match what the QuestPoint getters report for a missing holder, so creating one
   * changes no getter result until a field is set.
   */
  public static class Navigation {
    protected String mText;
    protected String mImageName;
    protected String mTitle;
    protected long mShowMeStartTime;
    protected boolean mHideUnreached = true;
    protected boolean mEnabledShowMe = true;
    protected boolean mEnabledFarNears = false;
    protected boolean mAdd;
  }

  public static class Legend {
    protected String mText;
    protected String mImageName;
    protected String mTitle;
    protected boolean mAdd;

    public Legend() {}
  }

}
