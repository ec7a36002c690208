package standin.account;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Part of the account server stand-in (see AccountServer): draws a captcha code of digits as a
 * small PNG, dot by dot from a 5x7 dot font, so that no system font is needed.
 */
class Captcha {
    /** Rows of each digit 0-9, top to bottom; 1 is a dot. */
    private static final String[] DIGITS = {
            "01110 10001 10011 10101 11001 10001 01110",
            "00100 01100 00100 00100 00100 00100 01110",
            "01110 10001 00001 00010 00100 01000 11111",
            "11111 00010 00100 00010 00001 10001 01110",
            "00010 00110 01010 10010 11111 00010 00010",
            "11111 10000 11110 00001 00001 10001 01110",
            "00110 01000 10000 11110 10001 10001 01110",
            "11111 00001 00010 00100 01000 01000 01000",
            "01110 10001 10001 01110 10001 10001 01110",
            "01110 10001 10001 01111 00001 00010 01100"
    };
    private static final int DOT = 4;

    static byte[] png(String code) throws IOException {
        BufferedImage image = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        for (int i = 0; i < code.length(); i++) {
            String[] rows = DIGITS[code.charAt(i) - '0'].split(" ");
            for (int row = 0; row < rows.length; row++) {
                for (int col = 0; col < rows[row].length(); col++) {
                    if (rows[row].charAt(col) == '1') {
                        fill(image, 4 + i * 6 * DOT + col * DOT, 6 + row * DOT);
                    }
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void fill(BufferedImage image, int left, int top) {
        for (int x = left; x < left + DOT; x++) {
            for (int y = top; y < top + DOT; y++) {
                image.setRGB(x, y, 0x333333);
            }
        }
    }
}
