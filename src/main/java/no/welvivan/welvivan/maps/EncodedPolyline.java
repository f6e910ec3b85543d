package no.welvivan.welvivan.maps;

import java.util.ArrayList;
import java.util.List;

// A path in Google's encoded polyline format
public class EncodedPolyline {
    public String points;

    // Decodes the points: each coordinate is the change from the one before, in 1e-5 degrees,
    // zigzag-signed and written in 5-bit chunks from the lowest, each chunk plus 63 as a character,
    // 0x20 added to every chunk but the last
    public List<LatLng> decodePath() {
        List<LatLng> path = new ArrayList<>();
        int index = 0;
        int[] coordinate = new int[2];
        while (index < points.length()) {
            for (int i = 0; i < 2; i++) {
                int result = 0;
                int shift = 0;
                int chunk;
                do {
                    chunk = points.charAt(index++) - 63;
                    result |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                coordinate[i] += (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            path.add(new LatLng(coordinate[0] / 1e5, coordinate[1] / 1e5));
        }
        return path;
    }
}
