/*
 * Decodes one encoded path string with EncodedPolyline.decodePath and checks that it gives three
 * points in degrees, each latitude and longitude within 1e-9.
 */
package no.welvivan.welvivan.maps;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class EncodedPolylineTest {

    @Test
    public void decodesGooglesExamplePath() {
        EncodedPolyline polyline = new EncodedPolyline();
        // The encoded string is set straight on the public points field before decoding.
        polyline.points = "_p~iF~ps|U_ulLnnqC_mqNvxq`@";
        List<LatLng> path = polyline.decodePath();
        assertEquals(3, path.size());
        assertEquals(38.5, path.get(0).lat, 1e-9);
        assertEquals(-120.2, path.get(0).lng, 1e-9);
        assertEquals(40.7, path.get(1).lat, 1e-9);
        assertEquals(-120.95, path.get(1).lng, 1e-9);
        assertEquals(43.252, path.get(2).lat, 1e-9);
        assertEquals(-126.453, path.get(2).lng, 1e-9);
    }
}
