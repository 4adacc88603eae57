/*
 * Holds a quest-wide task text and its answer, and hands out lists of letter indexes from an
 * IndexDistributor that is built lazily from the answer and cached until reset.
 */
package com.dorravia.walkquestlib.questdata;

import static ui.dialog.PrefsHelper.isNotEmpty;

import java.util.List;

public class TaskOfQuest {

  private String mTask;
  private String mAnswer;
  private IndexDistributor mAnswerLetters;

  public TaskOfQuest() {}

  public TaskOfQuest(String task, String answer) {
    this.mTask = task;
    this.mAnswer = answer;
  }

  /**
   * Built once, with the letterCount of the first call; later calls reuse it even with a different
   * count, until reset clears the cache.
   */
  private IndexDistributor answerLetters(int letterCount) {
    if (mAnswerLetters == null) {
      mAnswerLetters = isNotEmpty(mAnswer) ? new IndexDistributor(letterCount, mAnswer) : null;
    }
    return mAnswerLetters;
  }

  public List<List<Integer>> getLetterIndexes(int letterCount) {
    // Returns null for an empty answer without building the distributor.
    return isNotEmpty(mAnswer) ? answerLetters(letterCount).buckets : null;
  }

  public List<Integer> getPointLetterIndexes(int letterCount, int pointInd) {
    return isNotEmpty(mAnswer) ? answerLetters(letterCount).buckets.get(pointInd) : null;
  }

  public void setTask(String task) {
    this.mTask = task;
  }

  public void setAnswer(String answer) {
    this.mAnswer = answer;
  }

  public String getTask() {
    return mTask;
  }

  public String getAnswer() {
    return mAnswer;
  }

  /**
   * An exact, case-sensitive comparison through String.equals.
   */
  public boolean isAnswer(String answer) {
    return mAnswer.equals(answer);
  }

  public void reset() {
    mAnswerLetters = null;
  }
}
