package com.dalnoria.funpet.host;

import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import server.FunpetServer;

/**
 * The start command (not a test): `mvn test -Pstart -Dstart.args="..."` runs the app in Robolectric as a phone
 * does, with the server replacement on loopback. Inputs, done in order: tap:ID, press:ID:MS:WAV, back,
 * type:ID:TEXT, pick:IMAGE, wait:MS. After each step it prints the screen and writes target/screens/NN-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartApp {
    @Test
    public void run() throws Exception {
        FunpetServer.start(18765);
        Phone phone = new Phone().launch();
        phone.pump(7000);
        show(phone, 0, "start");
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        int n = 0;
        for (String arg : args) {
            if (arg.isEmpty()) continue;
            String[] a = arg.split(":", 4);
            switch (a[0]) {
                case "tap": phone.tap(a[1]); break;
                case "press": phone.press(a[1], Long.parseLong(a[2]), Phone.wav(new File(a[3]))); break;
                case "back": phone.back(); break;
                case "type": phone.type(a[1], a[2]); break;
                case "pick": phone.pick(new File(a[1])); break;
                case "wait": phone.pump(Long.parseLong(a[1])); break;
                default: throw new IllegalArgumentException("unknown input " + arg);
            }
            show(phone, ++n, arg);
        }
    }

    private static void show(Phone phone, int n, String step) {
        System.out.println("== " + n + " after " + step + "\n" + phone.describe());
        if (phone.top() == null) return;
        File png = new File("target/screens", String.format("%02d-%s.png", n, phone.top().getClass().getSimpleName()));
        try {
            phone.screenshot(png);
            System.out.println("  screenshot: " + png);
        } catch (Throwable e) {
            System.out.println("  no screenshot (" + e + ")");
        }
    }
}
