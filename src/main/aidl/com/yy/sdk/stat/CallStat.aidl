package com.yy.sdk.stat;

parcelable CallStat;
