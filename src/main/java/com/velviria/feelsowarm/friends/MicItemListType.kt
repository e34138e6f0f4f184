/*
 * Captures the List<MicItemModel?> type for Gson, which a plain class literal cannot express.
 */
package com.velviria.feelsowarm.friends

import com.google.gson.reflect.TypeToken
import com.velviria.feelsowarm.base.bean.MicItemModel

class MicItemListType : TypeToken<List<MicItemModel?>?>()
