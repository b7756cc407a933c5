package com.ralsazo.dataprocess.process;

/**
 * 处理解析后的数据, errorCode 为 FetchBehavior 的状态码(200成功)
 */
public interface DataProcessHandler {
	void process(Object data, int errorCode);
}
