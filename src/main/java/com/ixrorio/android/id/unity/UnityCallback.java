package com.ixrorio.android.id.unity;

import android.os.Parcelable;

// 기본 Callback과 다른 유니티에 등록해논 Callback을 상속관계로 넣어놓는다.
// 단일화 시켜서 사용할 수 있도록 한다.
public interface UnityCallback extends Parcelable {
    /**
     * data may be null; UnityRemoteCallback then sends only the id.
     */
    void onSuccess(UnityData data);

    void onException(UnityException exception);
}
