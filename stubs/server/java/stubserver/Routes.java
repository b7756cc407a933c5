package stubserver;

/**
 * One part's paths on the local server. Each part of the app has its own class in package
 * stubserver.routes implementing this (with a no-argument constructor) and its own seed file in
 * stubs/server/data/; the server finds the classes itself, so a part adds paths without touching
 * another part's files.
 */
public interface Routes {

	void register(Router router);
}
