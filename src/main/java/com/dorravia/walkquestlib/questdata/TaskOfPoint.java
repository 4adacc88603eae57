/*
 * Holds the task attached to a quest point: a declared type, its text or image, answer data for
 * question and variant tasks, a time limit and a try counter. getTaskType checks the declared type
 * against that data and reports UNDEFINED when anything it needs is missing, while
 * getTaskTypeAsMember returns the raw value. reset clears only the try counter.
 */
package com.dorravia.walkquestlib.questdata;

import com.google.gson.annotations.SerializedName;

import static ui.dialog.PrefsHelper.isNotEmpty;

public class TaskOfPoint {
  public static final String NAME_RESULT = "name_result";
  public static final String RESULT_RIGHT = "right";
  public static final String RESULT_NOT_RIGHT = "not_right";

  public static final int TRY_COUNT_BEFORE_HELP = 1;

  public enum TaskType {
    @SerializedName("undefined") UNDEFINED,
    @SerializedName("question") QUESTION,
    @SerializedName("variants") VARIANTS,
    @SerializedName("photo_shift") PHOTO_SHIFT,
    @SerializedName("photo_puzzle") PHOTO_PUZZLE,
    @SerializedName("photo_rotate") PHOTO_ROTATE,
    @SerializedName("photo_reverse") PHOTO_REVERSE,
    @SerializedName("photo_mirror") PHOTO_MIRROR;
  }

  private TaskType mTaskType = TaskType.UNDEFINED;
  private String mTextTask;
  public String mImageName;
  private TaskQuestion mTaskQuestion;
  private TaskVariants mTaskVariants;
  private int mTimeLimit = 0;
  private int mTryCount = 0;

  /**
   * Pre-increment, so the new count is returned: the first call after reset returns 1.
   */
  public int incTryCount() {
    return ++mTryCount;
  }

  public void reset() {
    mTryCount = 0;
  }

  public int getTryCount() {
    return mTryCount;
  }

  public int getTimeLimit() {
    return mTimeLimit;
  }

  public String getTextTask() {
    return mTextTask;
  }

  public TaskQuestion getTaskQuestion() {
    return mTaskQuestion;
  }

  public TaskVariants getTaskVariants() {
    return mTaskVariants;
  }

  public String getImageName() {
    return mImageName;
  }

  /**
   * A QUESTION with text but an empty right answer reports UNDEFINED, and so does a VARIANTS task
   * with no chosen variant. The photo types need only a non-empty image name.
   */
  public TaskType getTaskType() {
    switch (mTaskType) {
      case QUESTION: return mTaskQuestion != null && mTaskQuestion.isValid() && isNotEmpty(mTextTask) ? TaskType.QUESTION : TaskType.UNDEFINED;
      case VARIANTS: return mTaskVariants != null && mTaskVariants.isValid() && isNotEmpty(mTextTask) ? TaskType.VARIANTS : TaskType.UNDEFINED;
      case PHOTO_SHIFT:
      case PHOTO_PUZZLE:
      case PHOTO_ROTATE:
      case PHOTO_REVERSE:
      case PHOTO_MIRROR: return isNotEmpty(mImageName) ? mTaskType : TaskType.UNDEFINED;
      default: return TaskType.UNDEFINED;
    }
  }

  /**
   * Returns the stored type without the checks made by getTaskType.
   */
  public TaskType getTaskTypeAsMember() {
    return mTaskType;
  }

  public void setTaskType(TaskType taskType) {
    this.mTaskType = taskType;
  }

  public void setTextTask(String textTask) {
    this.mTextTask = textTask;
  }

  public void setImageName(String imageName) {
    this.mImageName = imageName;
  }

  public void setTaskQuestion(TaskQuestion taskQuestion) {
    this.mTaskQuestion = taskQuestion;
  }

  public void setTaskVariants(TaskVariants taskVariants) {
    this.mTaskVariants = taskVariants;
  }

  public void setTimeLimit(int timeLimit) {
    this.mTimeLimit = timeLimit;
  }

  public void setTryCount(int tryCount) {
    this.mTryCount = tryCount;
  }

  public static class TaskQuestion {
    public String mRightAnswer;

    public TaskQuestion() {}

    /**
     * A question task is usable only with a non-empty right answer.
     */
    public boolean isValid() {
      return isNotEmpty(mRightAnswer);
    }
  }

  public static class TaskVariants {
    public String[] mAnswerVariants;
    /**
     * -1 means no right variant has been chosen, and isValid rejects it.
     */
    public int mRightVariant = -1;

    public TaskVariants() {}

    /**
     * Needs a non-negative chosen index and a non-null, non-empty array of variants.
     */
    public boolean isValid() {
      return mRightVariant >= 0 && mAnswerVariants != null && mAnswerVariants.length > 0;
    }
  }
}
