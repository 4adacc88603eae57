/*
 * Captures the generic type List<QuestHeader> as a Gson TypeToken, so JSON can be deserialized
 * into a typed list.
 */
package com.dorravia.walkquestlib.questdata;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class QuestHeaderListType extends TypeToken<List<QuestHeader>> {
  public QuestHeaderListType() {}
}
