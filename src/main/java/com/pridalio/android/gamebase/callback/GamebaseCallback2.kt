package com.pridalio.android.gamebase.callback

/**
 * 콜백 인터페이스들의 공통 마커 인터페이스
 */
interface GamebaseCallback2
