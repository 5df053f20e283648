package com.dortedex.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import com.dortedex.lib.piemenu.nineoldandroids.animation.ArgbEvaluator;
import com.dortedex.lib.piemenu.nineoldandroids.animation.FloatEvaluator;
import com.dortedex.lib.util.ResolutionUtils;
import com.dortedex.lib.vapix.ParametersParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Stream profiles (parsing, ranking, parcelling), the analog sizes by video mode and the animation evaluators. */
@RunWith(RobolectricTestRunner.class)
public class StreamProfileTest {

    private static List<String> names(List<StreamProfile> profiles) {
        List<String> names = new ArrayList<>();
        for (StreamProfile profile : profiles) {
            names.add(profile.getName());
        }
        return names;
    }

    @Test
    public void profilesAreParsedRankedAndParcelled() {
        List<StreamProfile> profiles = new ParametersParser("root.StreamProfile.S0.Name=Quality\n"
                + "root.StreamProfile.S0.Parameters=videocodec=h264&resolution=1280x960&fps=30\n"
                + "root.StreamProfile.S1.Name=Mobile\n"
                + "root.StreamProfile.S1.Parameters=videocodec=h264&resolution=320x240&fps=15\n"
                + "root.StreamProfile.S2.Name=Balanced\n"
                + "root.StreamProfile.S2.Parameters=videocodec=jpeg&resolution=640x480&fps=30\n"
                + "root.StreamProfile.S3.Name=Balanced\n"
                + "root.StreamProfile.S3.Parameters=videocodec=jpeg&resolution=640x480&fps=30\n"
                + "root.StreamProfile.S4.Name=Slow\n"
                + "root.StreamProfile.S4.Parameters=videocodec=jpeg&resolution=640x480&fps=15\n"
                + "root.StreamProfile.S5.Name=Empty\n"
                + "StreamProfile.S6.Name=Short\nStreamProfile.S6.Parameters=resolution=640x480\n").parseStreamProfiles();
        Collections.sort(profiles, new StreamProfileComparator(640, 480, 15));
        assertEquals(Arrays.asList("Slow", "Mobile", "Balanced", "Quality"), names(profiles));
        Collections.sort(profiles, new StreamProfileComparator(640, 480));
        assertEquals(Arrays.asList("Balanced", "Slow", "Quality", "Mobile"), names(profiles));
        // The exact frame rate comes before one a frame off.
        List<StreamProfile> near = new ArrayList<>(Arrays.asList(new StreamProfile(1, "Off", "640x480", 14, "jpeg"),
                new StreamProfile(2, "Exact", "640x480", 15, "jpeg")));
        Collections.sort(near, new StreamProfileComparator(640, 480, 15));
        assertEquals(Arrays.asList("Exact", "Off"), names(near));

        StreamProfile quality = profiles.get(2);
        assertEquals(1280, quality.getResolutionWidth());
        Parcel parcel = Parcel.obtain();
        quality.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        StreamProfile copy = StreamProfile.CREATOR.createFromParcel(parcel);
        assertEquals(quality, copy);
        assertEquals("1280x960", copy.getResolutionString());
    }

    @Test
    public void analogNamesTakeTheVideoModesSize() {
        assertEquals(new Size(704, 480), ResolutionUtils.parseResolution("4CIF", "NTSC"));
        assertEquals(new Size(720, 576), ResolutionUtils.parseResolution("d1", "pal"));
        assertEquals(new Size(704, 576), ResolutionUtils.parseResolution("2CIF Expanded", "PAL"));
        assertNull(ResolutionUtils.parseResolution("cif", null));
        assertEquals(new Size(640, 480), ResolutionUtils.parseResolution(" 640x480", null));
        assertNull(ResolutionUtils.parseResolution("640x", "pal"));
        assertEquals(new Size(1280, 720), ResolutionUtils.resolution("16:9", 1280 * 720));

        // The aspect ratio decides before the pixel count.
        List<Size> sizes = new ArrayList<>(Arrays.asList(new Size(1920, 1080), new Size(704, 576), new Size(640, 480)));
        Collections.sort(sizes, new AspectRatioPixelSizeComparator(new Size(704, 576)));
        assertEquals(Arrays.asList(new Size(704, 576), new Size(640, 480), new Size(1920, 1080)), sizes);
    }

    @Test
    public void evaluatorsInterpolateEachPart() {
        ArgbEvaluator argb = new ArgbEvaluator();
        assertEquals(0x7f7f7f7f, argb.evaluate(0.5f, 0x00000000, 0xffffffff));
        assertEquals(0x80ff0000, argb.evaluate(0.5f, 0xc0ff0000, 0x40ff0000));
        assertEquals(0xff0000ff, argb.evaluate(1f, 0x00ff0000, 0xff0000ff));
        FloatEvaluator floats = new FloatEvaluator();
        assertEquals(3.5f, floats.evaluate(0.75f, 2, 4f), 0f);
    }
}
