package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;

/**
 * A path no part answers: an image path gets a small grey PNG and a page path a short HTML page
 * naming it (the hosts that only serve pictures and web pages), anything else 404.
 */
final class Fallback {

	private static byte[] png;

	private Fallback() {
	}

	static void answer(Call call) throws Exception {
		String path = call.path().toLowerCase();
		if (path.matches(".*\\.(png|jpg|jpeg|gif|bmp|webp)$")) {
			call.send(200, "image/png", png());
		} else if (path.endsWith("/") || path.matches(".*\\.(html?|jsp|php)$")) {
			String page = "<html><body><p>local server: " + call.host() + call.path() + "</p></body></html>";
			call.send(200, "text/html", page.getBytes("UTF-8"));
		} else {
			JSONObject reply = new JSONObject();
			reply.put("error", "no route for " + call.path());
			call.json(404, reply);
		}
	}

	private static synchronized byte[] png() throws Exception {
		if (png == null) {
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 64; x++) {
				for (int y = 0; y < 64; y++) {
					image.setRGB(x, y, 0x9e9e9e);
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			png = out.toByteArray();
		}
		return png;
	}
}
