package com.yy.sdk.module.msg.datatypes;

parcelable YYMessage;
