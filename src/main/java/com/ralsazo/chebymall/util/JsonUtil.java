/*
 * Converts objects to JSON strings or files with one shared Jackson ObjectMapper, and parses
 * strings or files back into typed objects. A lazily created singleton exposes the instance
 * methods. The static createBufferWriter opens the target file for writeObjectToFile. Most methods
 * pass Jackson and IO exceptions to the caller. getPrettyJsonString is the exception: it prints
 * the error and returns null.
 */
package com.ralsazo.chebymall.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonUtil {
	private static JsonUtil instance;
	/**
	 * The mapper is static and final, so it is shared by every caller, including any that skip
	 * getInstance.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();

	private JsonUtil() {

	}

	/**
	 * 解析成JSon字符串
	 * */
	public String getJsonString(Object obj) throws IOException {
		String json = mapper.writeValueAsString(obj);
		return json;
	}

	/**
	 * 解析成json字符串
	 * 
	 * @param obj
	 * @return 解析成json字符串
	 * */
	public String getPrettyJsonString(Object obj) {
		String json = null;
		try {
			json = mapper.writerWithDefaultPrettyPrinter().writeValueAsString(
					obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 创建缓存写入
	 * 
	 * @param filePath
	 * @param isAppend
	 * @return BufferWriter
	 */

	public static BufferedWriter createBufferWriter(String filePath,
			boolean isAppend) {

		// A missing file is created first. If creating it throws, the method returns null. If
		// opening the writer throws, it prints the error and also returns null, so callers must
		// check for null.
		BufferedWriter outFile = null;
		final File file = new File(filePath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException ioe) {
				if (file != null) {
					return null;
				}
			}
		}
		try {
			// With isAppend true, writes go to the end of an existing file. With false, the file
			// is truncated.
			outFile = new BufferedWriter(new FileWriter(file, isAppend));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outFile;
	}

	/**
	 * 写入数据
	 * */
	public void writeObjectToFile(Object obj, String filePath, boolean isAppned)
			throws IOException {

		// A null writer means the file could not be created or opened. That case is turned into an
		// IOException so callers only have to handle one failure type.
		BufferedWriter outWriter = createBufferWriter(filePath, isAppned);
		if (outWriter == null) {
			throw new IOException("Cannot create or open file: " + filePath);
		}
		mapper.writeValue(outWriter, obj);
		outWriter.close();

	}

	/**
	 * 生成具体的对象
	 * */
	public <T> T createObjectFromString(String jsonValue, Class<T> type)
			throws JsonParseException, JsonMappingException, IOException {
		T t = mapper.readValue(jsonValue, type);
		return t;
	}

	/**
	 * 通过Json数据文件创建对象
	 * 
	 * @param type
	 *            对象类
	 * @param filePath
	 *            Json文件的路径
	 * */
	public <T> T readOjbectFromFile(Class<T> type, String filePath)
			throws JsonParseException, JsonMappingException, IOException {
		FileReader fileReader = null;
		try {
			// A missing file surfaces as the FileNotFoundException, rethrown unchanged to the
			// caller.
			fileReader = new FileReader(filePath);

		} catch (FileNotFoundException e) {
			throw e;
		}
		BufferedReader bufferReader = new BufferedReader(fileReader);
		T t = mapper.readValue(bufferReader, type);
		bufferReader.close();
		return t;
	}

	public static JsonUtil getInstance() {
		// The instance is built on the first call and reused on every later call.
		if (instance == null) {
			instance = new JsonUtil();
		}
		return instance;
	}
}
