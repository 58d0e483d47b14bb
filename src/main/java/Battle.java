import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Battle - Kết nối gửi request và số tiền lên server của game qua HTTP, đọc lại số tiền đã trả.
 */
public final class Battle extends Thread {
    /** Số tiền server đã thu; lớn hơn 0 là đã trả */
    public int result = 0;
    /** Cờ không kết nối được hoặc server báo lỗi */
    public boolean failed = false;
    /** Cờ kết nối đã xong */
    public volatile boolean finished = false;
    /** Request gửi đi */
    private ServerRequest request;
    /** Số tiền cần thu */
    private int cost;

    public Battle(ServerRequest request, int cost) {
        this.request = request;
        this.cost = cost;
    }

    /**
     * Runs on its own thread. A caller polls finished and reads failed and result only once it is
     * true. Until the reply is parsed, result stays 0 and failed stays false.
     */
    public final void run() {
        HttpConnection connection = null;
        InputStream input = null;
        try {
            // The server's address is the JAD attribute Game-Server; the request travels in the
            // query string.
            String url = GameMIDlet.instance.getAppProperty("Game-Server") + "?code=" + request.code + "&cost=" + cost;
            if (request.number != null) {
                // Only a score request has a number. When number is set, score is always appended,
                // and a null score is sent as the text "null".
                url = url + "&number=" + request.number + "&score=" + request.score;
            }
            connection = (HttpConnection) Connector.open(url);
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                failed = true;
            } else {
                input = connection.openInputStream();
                StringBuffer body = new StringBuffer();
                int c;
                // Each byte becomes one char, so only single-byte text in the reply keeps its
                // meaning.
                while ((c = input.read()) != -1) {
                    body.append((char) c);
                }
                // A reply that is not a whole number after trim throws here and ends as failed
                // below.
                result = Integer.parseInt(body.toString().trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed = true;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Set last, in finally, so finished never turns true before result and failed are
            // written, even after an exception.
            finished = true;
        }
    }
}
