package com.pridalio.android.gamebase.imagenotice.repository

import com.pridalio.android.gamebase.base.ValueObject

/** Per notice type name, each notice id's next show time; stored as its JSON. */
class NextPopupTimeInfoMap(val nextTimeIdMap: Map<String, Map<Long, Long>> = emptyMap()) : ValueObject()
