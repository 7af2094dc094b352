package com.drarezo.log;

/**
 * Log levels from verbose to wtf. Overloads with args format the message, and Object overloads
 * print a single value. json and xml print structured text.
 */
public interface Printer {
    /**
     * 普通日志，支持格式化
     *
     * @param verbose 语句
     * @param args    格式化参数
     */
    void v(String verbose, Object... args);

    /**
     * 普通日志
     *
     * @param verbose 语句
     */
    void v(Object verbose);


    /**
     * 调试信息，支持格式化
     *
     * @param text 语句
     * @param args 格式化参数
     */
    void d(String text, Object... args);

    /**
     * 调试信息
     *
     * @param text 语句
     */
    void d(Object text);


    /**
     * 有帮助的信息，支持格式化
     *
     * @param text 语句
     * @param args 格式化参数
     */
    void i(String text, Object... args);

    /**
     * 有帮助的信息
     *
     * @param text 语句
     */
    void i(Object text);


    /**
     * 警告信息，支持格式化
     *
     * @param warning 语句
     * @param args    格式化参数
     */
    void w(String warning, Object... args);

    /**
     * 警告信息
     *
     * @param warning 语句
     */
    void w(Object warning);


    /**
     * 错误信息，支持格式化
     *
     * @param error 语句
     * @param args  格式化参数
     */
    void e(String error, Object... args);

    /**
     * 错误信息
     *
     * @param error 语句
     */
    void e(Object error);

    /**
     * 错误信息
     *
     * @param error 语句
     */
    void e(Throwable error);


    /**
     * 致命性的错误，即程序执行到了异常
     *
     * @param wtf  语句
     * @param args 格式化参数
     */
    void wtf(String wtf, Object... args);

    void wtf(Object wtf);


    /**
     * JSON
     *
     * @param json json
     */
    void json(String json);


    /**
     * XML
     *
     * @param xml XML
     */
    void xml(String xml);

}
