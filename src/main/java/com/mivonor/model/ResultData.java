package com.mivonor.model;

/**
 * 服务器返回数据实体类
 *
 * @param <T> data的类型
 */
public final class ResultData<T> {

    /**
     * 返回状态：true 请求成功
     */
    public boolean status;
    /**
     * Nothing here ties data or message to status. Check status before reading data.
     */
    public String message;


    /**
     * 返回的数据
     */
    public T data;

}
