package com.drarezo.start.model;

/**
 * Answer of the code-sending and token calls: errcode "0" is success, as in DataModel.
 */
public class ResultModel<T> extends DataModel<T> {
}
