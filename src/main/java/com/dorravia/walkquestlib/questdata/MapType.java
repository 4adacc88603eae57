/*
 * Lists the kinds of quest map, which Gson reads and writes under the annotated names.
 */
package com.dorravia.walkquestlib.questdata;

import com.google.gson.annotations.SerializedName;

public enum MapType  {
  @SerializedName("googlemap") GOOGLE_MAP,
  @SerializedName("imageemap") IMAGE_MAP;

  MapType() {}
}
