package stubserver;

/** Answers one path: reads the call's parameters, works on the Store, replies through the call. */
public interface Handler {

	void handle(Call call) throws Exception;
}
