package server.market;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import server.market.MarketServer.Request;
import server.market.MarketServer.Route;

/**
 * Stand-in for the unlock-rank server that AppTime's yesterday report asks
 * ("app/api/cdn/userunlock/unlock-rank.json?unlock_duration=MINUTES&rank_date=yyyy-MM-dd"). It holds
 * one day's figures of a sample of users and ranks the asked minutes against them: rank_per is the
 * share (%) of users whose screen was on longer, avg_min, avg_count and apprun_avg_count are the
 * sample's mean minutes, unlocks and app runs. rank_date is not looked at (one day is held).
 * Served by MarketServer; the app finds it through the "sjk.unlockrank.host" property.
 */
final class UnlockRankRoute {

	/** Per user: screen-on minutes, unlocks and app runs in one day. */
	private static final int[][] USERS = { { 15, 12, 20 }, { 30, 25, 31 }, { 45, 30, 40 }, { 50, 28, 35 },
			{ 70, 40, 52 }, { 80, 45, 60 }, { 95, 50, 58 }, { 110, 52, 70 }, { 120, 60, 75 }, { 135, 58, 80 },
			{ 150, 66, 90 }, { 165, 70, 88 }, { 180, 75, 99 }, { 200, 80, 110 }, { 220, 90, 120 }, { 240, 95, 118 },
			{ 270, 100, 130 }, { 300, 110, 150 }, { 360, 120, 160 }, { 420, 140, 190 } };

	private UnlockRankRoute() {
	}

	static void addTo(MarketServer server) {
		server.addRoute("userunlock/unlock-rank.json", new Route() {
			@Override
			public byte[] answer(Request r) throws IOException {
				int minutes = r.intParam("unlock_duration", 0);
				int longer = 0;
				double[] sums = new double[3];
				for (int[] user : USERS) {
					if (user[0] > minutes) {
						longer++;
					}
					for (int i = 0; i < sums.length; i++) {
						sums[i] += user[i];
					}
				}
				int n = USERS.length;
				try {
					JSONObject data = new JSONObject().put("rank_per", 100.0 * longer / n).put("avg_min", sums[0] / n)
							.put("avg_count", sums[1] / n).put("apprun_avg_count", sums[2] / n);
					return new JSONObject().put("result", new JSONObject().put("code", 0)).put("data", data).toString()
							.getBytes(StandardCharsets.UTF_8);
				} catch (JSONException e) {
					throw new IOException(e);
				}
			}
		});
	}
}
