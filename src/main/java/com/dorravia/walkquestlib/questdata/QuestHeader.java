/*
 * Stores a quest's catalog metadata: title, author, build and global IDs, author and quest UUIDs,
 * location, radius, distance, duration, rating and map type. getUID returns the build ID in
 * QuestCache build mode and the global ID otherwise, and hasCriticalProblem applies the same mode
 * switch when validating. calculatedDuration estimates walking time from the stored distance and
 * point count, and roundCalculateDuration rounds that estimate up to a multiple of five. The
 * coordinate and radius setters pass their values through QuestCache.roundDecimal.
 */
package com.dorravia.walkquestlib.questdata;

import ui.dialog.PrefsHelper;

//---------------------------------------------------------------------------------

public class QuestHeader
{
  //properties

  private String mTitle;
  private String mAuthor;
  private String mBuildID; //ID of build in designer
  private String mGlobalID; //ID of quest in the catalog
  private long mDate;
  private String mPrivateCode;
  private String mLanguage;
  private int mNumPoints;
  private int mDistance; //static distance
  private int mDuration; //duration (in minutes)
  private String mTerrainType;
  private int mStatus;
  private double mRating;
  private double mLat;
  private double mLng;
  private double mRad;

  public String mAuthorUUID;
  public String mQuestUUID;

  /**
   * Map type starts as GOOGLE_MAP unless it is set.
   */
  private MapType mQuestType = MapType.GOOGLE_MAP;

  //methods
//------------------------------------------------------------------------------------------

  public int calculatedDuration()
  {
    //assume that typical human speed is 5 km per hour, or 12 min/km
    int duration = (int)(mDistance / 1000f * 12);

    //and we also need at more 5 minutes to solve any point of the quest
    duration = duration + mNumPoints * 5;

    return duration;
  }

  public String getAuthor()
  {
    return mAuthor;
  }

  public String getAuthorUUID()
  {
    return mAuthorUUID;
  }

  public String getBuildID()
  {
    return mBuildID;
  }

  public long getDate()
  {
    return mDate;
  }

  public int getDistance()
  {
    return mDistance;
  }

  public int getDuration()
  {
    return mDuration;
  }

  public String getGlobalID()
  {
    return mGlobalID;
  }

  public String getLanguage()
  {
    return mLanguage;
  }

  public double getLat()
  {
    return mLat;
  }

  public double getLng()
  {
    return mLng;
  }

  public int getNumPoints()
  {
    return mNumPoints;
  }

  public String getPrivateCode()
  {
    return mPrivateCode;
  }

  public MapType getQuestType()
  {
    return mQuestType;
  }

  public String getQuestUUID()
  {
    return mQuestUUID;
  }

  public double getRad()
  {
    return mRad;
  }

  public double getRating()
  {
    return mRating;
  }

  public int getStatus()
  {
    return mStatus;
  }

  public String getTerrainType()
  {
    return mTerrainType;
  }

  public String getTitle()
  {
    return mTitle;
  }

  /**
   * Build mode uses the designer build ID; otherwise the catalog global ID.
   */
  public String getUID()
  {
    return QuestCache.isBuildMode() ? mBuildID : mGlobalID;
  }

  /**
   * The author UUID, quest UUID and build ID are required in every mode; outside build mode the
   * title and global ID are required too.
   */
  public boolean hasCriticalProblem()
  {
    boolean noCoords = !PrefsHelper.isNotEmpty(getAuthorUUID()) || !PrefsHelper.isNotEmpty(getQuestUUID())
        || !PrefsHelper.isNotEmpty(getBuildID());

    if ( noCoords )
    {
      return true;
    }

    if ( !QuestCache.isBuildMode() )
    {
      noCoords = !PrefsHelper.isNotEmpty(getTitle()) || !PrefsHelper.isNotEmpty(getGlobalID());
    }
    else
    {
      noCoords = false;
    }

    return noCoords;
  }

  /**
   * Adding 4 and then dividing by 5 in integer arithmetic rounds up to a multiple of 5: 51 becomes
   * 55 and then 55, while 50 becomes 54 and then 50.
   */
  public int roundCalculateDuration()
  {
    int duration = calculatedDuration();

    duration += 4;
    int part5 = duration / 5;
    duration = part5 * 5;
    return duration;
  }

  public void setAuthor(String author)
  {
    mAuthor = author;
  }

  public void setAuthorUUID(String authorID)
  {
    mAuthorUUID = authorID;
  }

  public void setBuildID(String buildID)
  {
    mBuildID = buildID;
  }

  public void setDate(long date)
  {
    mDate = date;
  }

  public void setDistance(int distance)
  {
    mDistance = distance;
  }

  public void setDuration(int duration)
  {
    mDuration = duration;
  }

  public void setGlobalID(String globalID)
  {
    mGlobalID = globalID;
  }

  public void setLanguage(String language)
  {
    mLanguage = language;
  }

  /**
   * Latitude and longitude are passed to roundDecimal with 7 places, the radius below with 1
   * place.
   */
  public void setLat(double lat)
  {
    mLat = QuestCache.roundDecimal(lat, 7);
  }

  public void setLng(double lng)
  {
    mLng = QuestCache.roundDecimal(lng, 7);
  }

  public void setNumPoints(int numPoints)
  {
    mNumPoints = numPoints;
  }

  public void setPrivateCode(String privateCode)
  {
    mPrivateCode = privateCode;
  }

  public void setQuestType(MapType value)
  {
    mQuestType = value;
  }

  public void setQuestUUID(String questID)
  {
    mQuestUUID = questID;
  }

  public void setRad(double rad)
  {
    mRad = QuestCache.roundDecimal(rad, 1);
  }

  public void setRating(double rating)
  {
    mRating = rating;
  }

  public void setStatus(int status)
  {
    mStatus = status;
  }

  public void setTerrainType(String terrainType)
  {
    mTerrainType = terrainType;
  }

  public void setTitle(String title)
  {
    mTitle = title;
  }

}
