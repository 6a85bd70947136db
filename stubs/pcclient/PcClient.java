package pcclient;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Stand-in for the PC suite client: drives the phone's v1 (20204) and v2 (20205) servers from a
 * command line and prints the answers. Run with the app's classes and android-all on the class
 * path (org.json), after `adb forward` or on the same host:
 * <pre>
 *   java pcclient.PcClient v1 HOST CODE [BODY]      e.g. v1 127.0.0.1 4097     (contacts)
 *                                                 v1 127.0.0.1 8193           (SMS)
 *                                                 v1 127.0.0.1 16385          (phone info)
 *                                                 v1 127.0.0.1 9              (auth key, from 127.0.0.1)
 *                                                 v1 127.0.0.1 24578 '{"process_id":0,"bucket_id_list":["B"],"order_by":"date"}'
 *                                                   (album B's image infos, pushed: hold v1push meanwhile)
 *                                                 v1 127.0.0.1 24642 '{"image_id_list":[{"id":"7"}],"bucket_type":0}'
 *                                                   (deletes video 7, the result pushed)
 *   java pcclient.PcClient v1push HOST SECONDS      holds the push channel (3) and prints pushes
 *   java pcclient.PcClient v2 HOST KEYFILE CMD [JSON]  e.g. v2 127.0.0.1 files/.vp.dat 1 '{}'
 *                                                 v2 ... 3 '{"app_type":1}'  (user apps; 2 system apps)
 * </pre>
 * BODY is sent as UTF-8 (JSON requests); the v2 auth key is the first line of KEYFILE (.vp.dat).
 */
public class PcClient {
    public static void main(String[] args) throws Exception {
        String host = args[1];
        if (args[0].equals("v1")) {
            byte[] body = args.length > 3 ? args[3].getBytes("UTF-8") : new byte[0];
            for (V1Client.Pack p : V1Client.request(host, 20204, Integer.parseInt(args[2]), body)) {
                System.out.println(p);
            }
        } else if (args[0].equals("v1push")) {
            try (V1Client c = new V1Client(host, 20204, "ShouJiKong")) {
                c.send(3, new byte[0]);
                long end = System.currentTimeMillis() + 1000L * Integer.parseInt(args[2]);
                while (System.currentTimeMillis() < end) {
                    V1Client.Pack p = c.read();
                    if (p == null) break;
                    if (p.code != 1) System.out.println(p);
                }
            }
        } else if (args[0].equals("v2")) {
            BufferedReader r = new BufferedReader(new FileReader(args[2]));
            String key = r.readLine();
            r.close();
            try (V2Client c = new V2Client(host, 20205, key)) {
                System.out.println(c.call(Integer.parseInt(args[3]), new JSONObject(args.length > 4 ? args[4] : "{}")));
            }
        }
    }
}
