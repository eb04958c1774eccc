// Stand-in, for this machine only, for the servers that the app talks to and that can't be had
// here: each station's stream and the update server. It listens on 127.0.0.1 at the port given.
//   /stream/NAME         endless silent MP3 (MPEG-1 Layer III, 128 kbit/s, 44.1 kHz, mono), paced
//                        as a live stream; to a client that sends "Icy-MetaData: 1" it answers
//                        with icy-metaint and interleaves ICY metadata blocks carrying
//                        StreamTitle='Artist - Title';, the titles taken in turn from TITLES
//   /hls/NAME.m3u8       the same audio as a live HLS playlist, with its segments /hls/NAME/N.mp3
//   /update/app_version.txt, /update/stations.json
//                        the files of the same names in the folder given, which a user or a test
//                        can change; at start they hold version code 1 and the bundled stations
//   anything else        404, as a station that is off air
// Usage: java stubserver.StubServer PORT FOLDER STATIONS_JSON
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String[] TITLES = {"Kék Madár - Hajnali dal", "Tóparti Zenekar - Nyári este", "Rézfúvósok - Menet"};
    public static final int FRAME_BYTES = 417;
    public static final double FRAME_SECONDS = 1152 / 44100.0;
    public static final int BYTES_PER_SECOND = 16000;
    // One metadata block after each second of audio, a new title every second block
    public static final int META_INTERVAL = BYTES_PER_SECOND;
    public static final int BLOCKS_PER_TITLE = 2;
    public static final int SEGMENT_FRAMES = 77;
    public static final long START = System.currentTimeMillis();

    public static Path folder;

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        folder = Paths.get(args[1]);
        Files.createDirectories(folder);
        Files.write(folder.resolve("app_version.txt"), "1\n".getBytes(StandardCharsets.UTF_8));
        Files.copy(Paths.get(args[2]), folder.resolve("stations.json"), StandardCopyOption.REPLACE_EXISTING);
        server.createContext("/", StubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("Stub servers on http://127.0.0.1:" + args[0] + "/, files in " + folder);
    }

    public static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.matches("/stream/[\\w-]+")) {
                stream(exchange);
            } else if (path.matches("/hls/[\\w-]+\\.m3u8")) {
                send(exchange, "application/vnd.apple.mpegurl", playlist(path.substring(5, path.length() - 5)).getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/hls/[\\w-]+/\\d+\\.mp3")) {
                long sequence = Long.parseLong(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                send(exchange, "audio/mpeg", segment(sequence));
            } else if (path.equals("/update/app_version.txt") || path.equals("/update/stations.json")) {
                send(exchange, "text/plain; charset=utf-8", Files.readAllBytes(folder.resolve(path.substring(8))));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (IOException | InterruptedException e) {
            // The client went away
        } finally {
            exchange.close();
        }
    }

    public static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    // A packed audio segment: an ID3 PRIV tag with the MPEG-2 timestamp (90 kHz) of its first
    // sample, as HLS asks, then its frames
    public static byte[] segment(long sequence) {
        byte[] owner = "com.apple.streaming.transportStreamTimestamp\0".getBytes(StandardCharsets.ISO_8859_1);
        ByteBuffer tag = ByteBuffer.allocate(20 + owner.length + 8 + SEGMENT_FRAMES * FRAME_BYTES);
        tag.put("ID3".getBytes(StandardCharsets.ISO_8859_1)).put(new byte[]{4, 0, 0, 0, 0, 0}).put((byte) (10 + owner.length + 8));
        tag.put("PRIV".getBytes(StandardCharsets.ISO_8859_1)).putInt(owner.length + 8).putShort((short) 0).put(owner);
        tag.putLong(sequence * SEGMENT_FRAMES * 1152 * 90000 / 44100 % (1L << 33));
        return tag.put(frames(SEGMENT_FRAMES)).array();
    }

    // A silent frame: its header, then side information and main data all zero
    public static byte[] frames(int count) {
        byte[] bytes = new byte[count * FRAME_BYTES];
        for (int i = 0; i < count; i++) {
            bytes[i * FRAME_BYTES] = (byte) 0xFF;
            bytes[i * FRAME_BYTES + 1] = (byte) 0xFB;
            bytes[i * FRAME_BYTES + 2] = (byte) 0x90;
            bytes[i * FRAME_BYTES + 3] = (byte) 0xC4;
        }
        return bytes;
    }

    // Endless audio, one second ahead of real time at most
    public static void stream(HttpExchange exchange) throws IOException, InterruptedException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.getResponseHeaders().set("icy-name", exchange.getRequestURI().getPath().substring(8));
        if (icy) exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        byte[] audio = frames(1);
        long start = System.currentTimeMillis();
        long sent = 0;
        int untilMeta = META_INTERVAL;
        int block = 0;
        while (true) {
            long ahead = sent - BYTES_PER_SECOND * (System.currentTimeMillis() - start) / 1000;
            if (ahead > BYTES_PER_SECOND) Thread.sleep(1000 * (ahead - BYTES_PER_SECOND) / BYTES_PER_SECOND + 1);
            for (int i = 0; i < audio.length; i++) {
                out.write(audio[i]);
                if (icy && --untilMeta == 0) {
                    out.write(metadata(TITLES[block++ / BLOCKS_PER_TITLE % TITLES.length]));
                    untilMeta = META_INTERVAL;
                }
            }
            out.flush();
            sent += audio.length;
        }
    }

    // A length byte in units of 16, then the text padded with zeros
    public static byte[] metadata(String title) {
        byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
        byte[] block = new byte[1 + (text.length + 15) / 16 * 16];
        block[0] = (byte) ((text.length + 15) / 16);
        System.arraycopy(text, 0, block, 1, text.length);
        return block;
    }

    // A live window of three segments, moving on with the clock
    public static String playlist(String name) {
        long sequence = (long) ((System.currentTimeMillis() - START) / 1000.0 / (SEGMENT_FRAMES * FRAME_SECONDS));
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:3\n#EXT-X-MEDIA-SEQUENCE:" + sequence + "\n");
        for (long i = sequence; i < sequence + 3; i++)
            playlist.append(String.format("#EXTINF:%.3f,\n%s/%d.mp3\n", SEGMENT_FRAMES * FRAME_SECONDS, name, i));
        return playlist.toString();
    }
}
