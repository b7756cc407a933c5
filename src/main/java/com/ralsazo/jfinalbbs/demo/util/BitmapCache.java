/*
 * Keeps one process-wide cache of bitmaps keyed by string. Each bitmap is held through a soft
 * reference, so the garbage collector may reclaim it when memory runs low. Reclaimed references
 * land on the shared queue, and each add or clear drains that queue first.
 */
package com.ralsazo.jfinalbbs.demo.util;

import android.graphics.Bitmap;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache
{
	
	private Hashtable< String, MySoftRef> m_hashRefs=new Hashtable< String, MySoftRef>();
	private ReferenceQueue< Bitmap> m_referenceQueue=new ReferenceQueue<Bitmap>();
	
	private static BitmapCache m_cache=null;
	private BitmapCache(){}
	
	public static BitmapCache getInstance(){
		if(null==m_cache)
			m_cache=new BitmapCache();
		return m_cache;
	}
	
	
	public void addCacheBitmap(Bitmap bmp,String key){
		cleanCache();
		MySoftRef ref= new MySoftRef( bmp,m_referenceQueue,key);
		m_hashRefs.put(key, ref);
	}
	
	public Bitmap getBitmap(String key){
		Bitmap bmp=null;
		if(m_hashRefs.containsKey(key)){
			MySoftRef ref=m_hashRefs.get(key);
			// Returns null both for unknown keys and for entries whose bitmap has been reclaimed
			// but not yet pruned.
			bmp=ref.get();
		}
		return bmp;
	}
	
	// Drops entries whose bitmaps have been reclaimed by the garbage collector
	private void cleanCache(){
		MySoftRef ref=null;
		while((ref=(MySoftRef)m_referenceQueue.poll())!=null){
			// Removes the entry only if the map still holds this exact reference. A later add
			// under the same key has replaced it, and that newer entry must survive.
			if(m_hashRefs.get(ref._key)==ref)
				m_hashRefs.remove(ref._key);
		}
	}
	
	public void clearCache(){
		cleanCache();
		m_hashRefs.clear();
	}
	
	private class MySoftRef extends SoftReference< Bitmap>{
		private String _key="";
		
		public MySoftRef(Bitmap bmp,ReferenceQueue< Bitmap> q,String key){
			super(bmp,q);
			_key=key;
		}
		
	}

}
