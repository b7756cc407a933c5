// A small replacement for xUtils 2's FileNameGenerator: names a disk cache file after a key.
package com.lidroid.xutils.cache;

public interface FileNameGenerator {
	String generate(String key);
}
