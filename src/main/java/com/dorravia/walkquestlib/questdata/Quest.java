/*
 * Holds one quest's route as an ordered list of points, plus a header, an optional quest-wide
 * task, build info, a status and the index of the current point. Progress runs through
 * gotoNextPoint: it records the current point, calls setNextCurrentPoint (which validates via
 * checkData and picks an index via getNextCurrentPoint), then updates the statuses and sides of
 * the new and old points. mIndCurPoint is shared by the getters, insertion and deletion, and is
 * never range-checked on set, so its readers test bounds themselves. reset and prepareToContinue
 * restore point states before a replay or a resume.
 */
package com.dorravia.walkquestlib.questdata;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import ui.dialog.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

//---------------------------------------------------------------------------------

public class Quest
{
  public static final String SKIP = "skip";

  //reg data

  QuestHeader mHeader;
  private String mDescription;
  private String mImageName;
  /**
   * setQuestPoints can replace this list, including with null, which is why several methods test
   * it for null first.
   */
  private ArrayList<QuestPoint> mQuestPoints = new ArrayList<QuestPoint>();
  private TaskOfQuest mTaskOfQuest;

  BuildInfo mBuildInfo;

  //status

  public static enum Status
  {
    @SerializedName("init") INIT, //before start
    @SerializedName("started") STARTED, //1 point was reached
    @SerializedName("active") ACTIVE, //a part of point was reached
    @SerializedName("finished") FINISHED //all point was reached
  }

  private Status mStatus;
  /**
   * Index into mQuestPoints; -1 or any out-of-range value means there is no current point, and
   * getCurrentPoint then returns null.
   */
  private int mIndCurPoint;

  //--------------------------------------------------------------------------------------------------

  public Quest()
  {
    mHeader = new QuestHeader();
    mQuestPoints = new ArrayList<QuestPoint>();
    mStatus = Status.INIT;
    mIndCurPoint = 0;
  }

  /**
   * Throws AssertionError if the header, its UID or the point list is null, or if more than one
   * point is postponed; findPostponed returns only the first, so a second postponed point would
   * never be picked.
   */
  private void checkData()
  {
    if ( mHeader == null )
    {
      throw new AssertionError("Quest.checkData: quest mHeader == null");
    }

    String UID = mHeader.getUID();
    if ( UID == null )
    {
      throw new AssertionError("Quest.checkData: quest mHeader.uid == null");
    }

    if ( mQuestPoints == null )
    {
      throw new AssertionError("Quest.checkData: quest " + UID + " mQuestPoints == null");
    }

    int numPostpones = 0;
    for ( int i = 0; i < mQuestPoints.size(); i++ )
    {
      if ( mQuestPoints.get(i).isPostponed() )
      {
        numPostpones++;
      }
    }

    if ( numPostpones > 1 )
    {
      throw new AssertionError("Quest.checkData: quest " + UID + " numPostpones > 1");
    }
  }

  /**
   * Packs the answer's hashCode into the high 32 bits and the point count into the low 32, e.g.
   * hash 5 and 3 points give (5 << 32) | 3 = 21474836483; it stays 0 when there is no task or the
   * answer is empty.
   */
  public long generateSeed()
  {
    long seed = 0;

    if ( mTaskOfQuest != null && PrefsHelper.isNotEmpty(mTaskOfQuest.getAnswer()) )
    {
      int numPoints = getNumPoints();
      seed = mTaskOfQuest.getAnswer().hashCode();
      seed = seed << 32;
      seed |= numPoints;
    }

    return seed;
  }

  private int findPostponed()
  {
    for ( int iPoint = 0; iPoint < mQuestPoints.size(); iPoint++ )
    {
      if ( mQuestPoints.get(iPoint).isPostponed() )
      {
        return iPoint;
      }
    }
    return -1;
  }

  /**
   * Returns the index to move to, or -1 if there is none, checked in order: after a solved current
   * point, then any postponed point, then the first unsolved point after the current one.
   */
  private int getNextCurrentPoint()
  {
    int numPoints = mQuestPoints.size();
    QuestPoint pointCur = null;
    if ( mIndCurPoint >= 0 && mIndCurPoint < numPoints )
    {
      pointCur = getCurrentPoint();
    }

    //if current point is solved, the next one follows

    if ( pointCur!= null && pointCur.isSolved() )
    {
      // This return skips the postponed check, so after a solved point the very next index is
      // taken even if it is already solved.
      return mIndCurPoint < (numPoints - 1) ? (mIndCurPoint + 1) : -1;
    }

    //if postponed point is exists - they must be solved first

    int indPostoned = findPostponed();
    if ( indPostoned >= 0 && indPostoned < numPoints )
    {
      return indPostoned;
    }

    //we find next reachable point (not solved) and activate it

    int numAllPoints = mQuestPoints.size();
    int indNextPoint = mIndCurPoint;

    // The current point is already last, so nothing follows; with an empty list and an index of -1
    // this also returns -1.
    if ( indNextPoint == numAllPoints - 1 )
    {
      return -1;
    }

    int indStart = indNextPoint + 1;
    indNextPoint = -1;
    for ( int iPoint = indStart; iPoint < numAllPoints; iPoint++ )
    {
      QuestPoint point = mQuestPoints.get(iPoint);
      if ( point.getStatus() != QuestPoint.Status.SOLVED )
      {
        indNextPoint = iPoint;
        break;
      }
    }

    if ( indNextPoint == -1 )
    {
      return -1;
    }

    QuestPoint point = mQuestPoints.get(indNextPoint);
    // Example: current is 0, point 1 is solved and point 2 is unsolved with navigation. The scan
    // finds 2, but since 0 != 1 the result falls back to 1, so the point before a navigation point
    // is visited first.
    if ( indNextPoint != 0 && point.hasNavigation() )
    {
      //a navigation point is preceded by activating the previous point

      if ( mIndCurPoint != indNextPoint - 1 )
      {
        indNextPoint--;
      }
    }

    return indNextPoint;
  }

  /**
   * Moves mIndCurPoint only when the chosen index is valid; otherwise the index is left unchanged
   * and null is returned.
   */
  private QuestPoint setNextCurrentPoint()
  {
    checkData();

    int indNextPoint = getNextCurrentPoint();

    if ( indNextPoint < 0 || indNextPoint >= mQuestPoints.size() )
    {
      return null;
    }

    mIndCurPoint = indNextPoint;
    QuestPoint pointFound = mQuestPoints.get(indNextPoint);
    return pointFound;
  }

  public void addQuestPoint(QuestPoint point)
  {
    mQuestPoints.add(point);
  }

  /**
   * Sums the leg distances between consecutive points in list order and truncates the total to
   * int; fewer than two points give 0.
   */
  public int calculateDistance()
  {
    if ( mQuestPoints == null || mQuestPoints.size() < 2 )
    {
      return 0;
    }

    QuestPoint prevPoint = mQuestPoints.get(0);
    double distance = 0d;

    for ( int iPoint = 1; iPoint < mQuestPoints.size(); iPoint++ )
    {
      QuestPoint point = mQuestPoints.get(iPoint);
      distance += QuestPoint.getDistance(prevPoint.getLat(), prevPoint.getLng(), point.getLat(), point.getLng());
      prevPoint = point;
    }

    return (int)distance;
  }

  /**
   * After removal the index is clamped to the new last element, e.g. index 2 of 3 becomes 1;
   * deleting the only point leaves -1.
   */
  public QuestPoint deleteCurrentPoint()
  {
    QuestPoint pointDeleted = null;
    if ( mQuestPoints != null && !mQuestPoints.isEmpty() && mIndCurPoint >= 0 && mIndCurPoint < mQuestPoints.size() )
    {
      pointDeleted = mQuestPoints.get(mIndCurPoint);
      mQuestPoints.remove(mIndCurPoint);
      if ( mIndCurPoint >= mQuestPoints.size() )
      {
        mIndCurPoint = mQuestPoints.size() - 1;
      }
    }
    return pointDeleted;
  }

   public BuildInfo getBuildInfo()
  {
    return mBuildInfo;
  }

  public QuestPoint getCurrentPoint()
  {
    QuestPoint point = mIndCurPoint >= 0 && mIndCurPoint < mQuestPoints.size() ? mQuestPoints.get(mIndCurPoint) : null;
    return point;
  }

  public String getDescription()
  {
    return mDescription;
  }

  /**
   * Straight-line distance from the point before the current one in list order, truncated to int;
   * 0 when there is no current point or it is the first.
   */
  public int getDistanceFromPrevPointToCurrent()
  {
    QuestPoint pointCur = getCurrentPoint();
    if ( pointCur == null )
    {
      return 0;
    }

    int indPrevPoint = mIndCurPoint - 1;

    if ( indPrevPoint < 0 )
    {
      return 0; //first point
    }

    QuestPoint pointPrev = mQuestPoints.get(indPrevPoint);
    int distance = (int)QuestPoint.getDistance(pointPrev.getLat(), pointPrev.getLng(),
        pointCur.getLat(), pointCur.getLng());

    return distance;
  }

  public boolean getDurationByHand()
  {
    return mBuildInfo == null ? false : mBuildInfo.mDurationByHand;
  }

  public QuestPoint getFirstPoint()
  {
    return mQuestPoints.isEmpty() ? null : mQuestPoints.get(0);
  }

  public QuestHeader getHeader()
  {
    return mHeader;
  }

  public String getImageName()
  {
    return mImageName;
  }

  public int getIndCurPoint()
  {
    return mIndCurPoint;
  }

  /**
   * Letter indexes exist only while the quest task has a non-empty answer; otherwise null.
   */
  public List<List<Integer>> getLetterIndexes()
  {
    return mTaskOfQuest != null && PrefsHelper.isNotEmpty(mTaskOfQuest.getAnswer()) ? mTaskOfQuest.getLetterIndexes(getNumPoints()) : null;
  }

  public boolean getLocationByHand()
  {
    return mBuildInfo == null ? false : mBuildInfo.mLocationByHand;
  }

  public int getNumPoints()
  {
    return mQuestPoints == null ? 0 : mQuestPoints.size();
  }

  public int getNumSolvedPoints()
  {
    int numPoints = 0;
    for ( int iPoint = 0; iPoint < mQuestPoints.size(); iPoint++ )
    {
      if ( mQuestPoints.get(iPoint).isSolved() )
      {
        numPoints++;
      }
    }
    return numPoints;
  }

  public List<Integer> getPointLetterIndexes(int indPoint)
  {
    return mTaskOfQuest != null && PrefsHelper.isNotEmpty(mTaskOfQuest.getAnswer()) ? mTaskOfQuest.getPointLetterIndexes(getNumPoints(), indPoint) : null;
  }

  public String getPrivateNotes()
  {
    return mBuildInfo == null ? null : mBuildInfo.mPrivateNotes;
  }

  /**
   * Picks the nearest point, then rejects it if it is farther than 1.5 times that point's radius:
   * with a radius of 20, 25 is accepted and 31 gives null. An empty list also gives null.
   */
  public QuestPoint getQuestPoint(LatLng posCenter)
  {
    QuestPoint pointFound = null;
    float distanceMin = Float.MAX_VALUE;

    for ( QuestPoint point: mQuestPoints )
    {
      float distance = QuestPoint.getDistance(posCenter.latitude, posCenter.longitude, point.getLat(), point.getLng());
      if ( distance < distanceMin )
      {
        distanceMin = distance;
        pointFound = point;
      }
    }

    if ( pointFound != null )
    {
      double distanceSet = pointFound.getRad() * 1.5;
      if ( distanceMin > distanceSet )
      {
        pointFound = null;
      }
    }
    return pointFound;
  }

  public ArrayList<QuestPoint> getQuestPoints()
  {
    return mQuestPoints;
  }

  public Status getStatus()
  {
    return mStatus;
  }

  public TaskOfQuest getTaskOfQuest()
  {
    return mTaskOfQuest;
  }

  public String getTitle()
  {
    return mHeader != null ? mHeader.getTitle() : null;
  }

  public String getUID()
  {
    return mHeader == null ? null : mHeader.getUID();
  }

  public QuestPoint gotoNextPoint(boolean solved)
  {
    QuestPoint pointCur = null;
    if ( mIndCurPoint >= 0 && mIndCurPoint < mQuestPoints.size() )
    {
      pointCur = getCurrentPoint();
    }

    // The next point is chosen before the current one is marked POSTPONED below, so the point
    // being left is not itself returned as the postponed one.
    QuestPoint pointNext = setNextCurrentPoint();

    if ( pointNext != null )
    {
      // A postponed point that becomes current again is marked AWAKENED.
      if ( pointNext.isPostponed() )
      {
        pointNext.setStatus(QuestPoint.Status.AWAKENED);
      }
      pointNext.setSide(QuestPoint.Side.OUTSIDE);
    }

    if ( pointCur != null )
    {
      if ( solved )
      {
        pointCur.setStatus(QuestPoint.Status.SOLVED);
      }
      else
      {
        // An unsolved point is postponed only if it had been reached or awakened and the index
        // actually moved to a different point.
        if ( pointCur.isReached() || pointCur.isAwakened() )
        {
          if ( pointNext != null && pointNext != pointCur )
          {
            pointCur.setStatus(QuestPoint.Status.POSTPONED);
          }
        }
      }
    }

    // The old point's side is reset only when a move happened; if no next point exists it stays
    // current and keeps its side.
    if ( pointCur != null && pointNext != null )
    {
      pointCur.setSide(QuestPoint.Side.OUTSIDE);
    }

    return pointNext;
  }

  public boolean hasCriticalProblem()
  {
    if ( mHeader == null )
    {
      return true;
    }

    if ( mHeader.hasCriticalProblem() )
    {
      return true;
    }

    boolean questIsProblem = false;
    // An empty point list is tolerated in build mode and is a critical problem only outside it.
    if ( !QuestCache.isBuildMode() )
    {
      questIsProblem = mQuestPoints == null || mQuestPoints.isEmpty();
    }

    return questIsProblem;
  }

  /**
   * The inserted point becomes current. Index 1 of 3 inserts at 2; an empty list forces -1, so it
   * inserts at 0; index 5 with size 3 is clamped to 2 and appends at 3.
   */
  public void insertPointAfterCurrent(QuestPoint point)
  {
    if ( point == null )
    {
      return;
    }

    if ( mQuestPoints == null )
    {
      mQuestPoints = new ArrayList<QuestPoint>();
    }

    if ( mQuestPoints.isEmpty() )
    {
      mIndCurPoint = -1;
    }

    int indOld = Math.min(mIndCurPoint, mQuestPoints.size() - 1);
    mIndCurPoint = indOld + 1;
    mQuestPoints.add(mIndCurPoint, point);
  }

  /**
   * True when every unsolved point is the current one, which includes a fully solved or empty
   * list.
   */
  public boolean isCurrentPointIsLast()
  {
    for ( int iPoint = 0; iPoint < mQuestPoints.size(); iPoint++ )
    {
      if ( mQuestPoints.get(iPoint).isSolved() )
      {
        continue;
      }

      if ( iPoint != mIndCurPoint )
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Returns false early if the current point is unsolved; otherwise it is solved only when all
   * points are solved, which is true for an empty list.
   */
  public boolean isSolved()
  {
    if ( mIndCurPoint >= 0 && mIndCurPoint < getNumPoints() )
    {
      if ( !mQuestPoints.get(mIndCurPoint).isSolved() )
      {
        return false;
      }
    }

    return getNumSolvedPoints() == getNumPoints();
  }

  public boolean isStart()
  {
    return mIndCurPoint == 0;
  }

  public boolean isUploaded()
  {
    return mBuildInfo != null && mBuildInfo.mUploaded;
  }

  /**
   * Reached points go back to INIT and every side becomes OUTSIDE; solved and postponed statuses
   * are kept.
   */
  public void prepareToContinue()
  {
    for ( QuestPoint point: mQuestPoints )
    {
      if ( point.isReached() )
      {
        point.setStatus(QuestPoint.Status.INIT);
      }
      point.setSide(QuestPoint.Side.OUTSIDE);
    }
  }

  public void removeQuestPoint(QuestPoint point)
  {
    mQuestPoints.remove(point);
  }

  /**
   * Each point is reset and unflagged first, so that only point 0 ends up marked first, with its
   * navigation, legend and point task cleared.
   */
  public void reset()
  {
    mIndCurPoint = 0;
    mStatus = Status.INIT;
    if ( mTaskOfQuest != null )
    {
      mTaskOfQuest.reset();
    }

    if ( mQuestPoints != null && !mQuestPoints.isEmpty() )
    {
      for ( QuestPoint point: mQuestPoints )
      {
        point.reset();
        point.setFirst(false);
      }

      QuestPoint firstPoint = mQuestPoints.get(0);
      if ( firstPoint != null )
      {
        firstPoint.setFirst(true);
        firstPoint.setNavigation(null);
        firstPoint.setLegend(null);
        firstPoint.setTaskOfPoint(null);
      }
    }
  }

  public void setBuildInfo(BuildInfo buildInfo)
  {
    mBuildInfo = buildInfo;
  }

  /**
   * This setter and the next two create BuildInfo on demand, while the matching getters return
   * false or null when it is absent.
   */
  public void setCalcDurationByHand(boolean flag)
  {
    if ( mBuildInfo == null )
    {
      mBuildInfo = new BuildInfo();
    }
    mBuildInfo.mDurationByHand = flag;
  }

  public void setDescription(String value)
  {
    mDescription = value;
  }

  public void setHeader(QuestHeader value)
  {
    mHeader = value;
  }

  public void setImageName(String value)
  {
    mImageName = value;
  }

  /**
   * No range check here; out-of-range values are handled by the readers of mIndCurPoint.
   */
  public void setIndCurPoint(int indCurPoint)
  {
    mIndCurPoint = indCurPoint;
  }

  public void setLocationByHand(boolean flag)
  {
    if ( mBuildInfo == null )
    {
      mBuildInfo = new BuildInfo();
    }
    mBuildInfo.mLocationByHand = flag;
  }

  public void setPrivateNotes(String value)
  {
    if ( mBuildInfo == null )
    {
      mBuildInfo = new BuildInfo();
    }
    mBuildInfo.mPrivateNotes = value;
  }

  public void setQuestPoints(ArrayList<QuestPoint> pointsList)
  {
    mQuestPoints = pointsList;
  }

  public void setStatus(Status questStatus)
  {
    mStatus = questStatus;
  }

  public void setTaskOfQuest(TaskOfQuest value)
  {
    mTaskOfQuest = value;
  }

//----------------------------------------------------------

  public static class BuildInfo
  {
    public boolean mDurationByHand;
    public boolean mLocationByHand;
    public String mPrivateNotes;
    public boolean mUploaded;
  }

}
