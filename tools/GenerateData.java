/*
 * Generates every data file the game reads and writes it under the data directory. Each generator
 * either writes bytes directly or builds Record lambdas that write() serialises in order, and
 * write() also lists the file under its resource number. The texts and resources maps are shared
 * state, filled as the generators run and written out at the end of main. Images are placeholder
 * shapes drawn with Java 2D, sounds are sine tones in 8-bit WAV, and fonts are glyph strips drawn
 * from system TrueType files.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files to src/main/assets/data, in the formats the game's parsers read:
 * game header, fonts (bitmap fonts made from the machine's DejaVu fonts), texts, menus, screens,
 * towers, enemies, villages, map objects, levels with their maps and attacks, the table of
 * resource numbers, placeholder images (one plain shape each) and plain sound tones.
 * Run from the project root: java tools/GenerateData.java
 */
public class GenerateData {
    /**
     * The path is relative to the working directory, so the tool must run from the project root.
     */
    static final File DIR = new File("src/main/assets/data");
    /**
     * font() and button() load TrueType files from this fixed directory, and Font.createFont
     * throws if a file is not there.
     */
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/";

    // resource numbers, listed in resources.txt
    static final int FONTS = 1, TEXTS = 2, ENEMIES = 3, TOWERS = 4, VILLAGERS = 5, LEVELS = 6,
            OBJECTS = 7, MENUS = 8, SCREENS = 9, FONT = 10, FONT_BIG = 11, FONT_MEDIUM = 12,
            MAP1 = 20, MAP2 = 21, ATTACKS1 = 22, ATTACKS2 = 23, SELECTION = 30, TOWER_IMG = 31,
            ENEMY_IMG = 35, VILLAGE_IMG = 37, GRASS = 40, ROAD = 41, SWAMP = 42, STONE = 43,
            ROCK = 44, BUSH = 45, MUSIC = 60, ENEMY_START = 61, VILLAGE_ATTACK = 62;

    /**
     * A TreeMap keeps resources.txt sorted by number. The LinkedHashMap keeps texts in the order
     * they are put.
     */
    static final Map<Integer, String> resources = new TreeMap<>();
    static final Map<Integer, String> texts = new LinkedHashMap<>();

    /**
     * Both tables are written only after every generator has run. The resources table goes last
     * because it must also list texts.txt.
     */
    public static void main(String[] args) throws Exception {
        DIR.mkdirs();
        texts();
        fonts();
        images();
        sounds();
        game();
        menus();
        screens();
        towers();
        enemies();
        villagers();
        objects();
        levels();
        StringBuilder t = new StringBuilder();
        for (Map.Entry<Integer, String> e : texts.entrySet()) {
            // Line breaks are escaped as backslash-n so each text stays on one id=text line. The
            // game's getText turns them back into breaks.
            t.append(e.getKey()).append('=').append(e.getValue().replace("\n", "\\n")).append('\n');
        }
        write("texts.txt", TEXTS, t.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder r = new StringBuilder();
        for (Map.Entry<Integer, String> e : resources.entrySet()) {
            r.append(e.getKey()).append('=').append(e.getValue()).append('\n');
        }
        // resources.txt is written with Files.write, not write(), so it has no number of its own.
        Files.write(new File(DIR, "resources.txt").toPath(), r.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void texts() {
        // ids the code names
        texts.put(23, "You can't build here");
        texts.put(47, "An enemy is in the way");
        texts.put(108, "Not enough gold");
        texts.put(127, "That would block the path");
        texts.put(155, "Fully upgraded");
        texts.put(198, "Press # to start");
        texts.put(891, "YOU LOST");
        texts.put(902, "YOU WON");
        texts.put(911, "Press fire");
        texts.put(1044, "Press fire or tap");
        // ids of the screens and menus below
        texts.put(200, "TOWER DEFENSE");
        texts.put(201, "Defend the villages\nfrom the invaders!");
        texts.put(202, "Get ready...");
        texts.put(210, "MAIN MENU");
        texts.put(211, "Choose an option");
        texts.put(212, "Continue");
        texts.put(213, "Play");
        texts.put(214, "Options");
        texts.put(215, "Help");
        texts.put(216, "About");
        texts.put(217, "Exit");
        texts.put(220, "SELECT LEVEL");
        texts.put(221, "Choose a level");
        texts.put(222, "Level 1");
        texts.put(223, "Level 2");
        texts.put(230, "OPTIONS");
        texts.put(231, "Left: yes, right: no");
        texts.put(232, "Sound");
        texts.put(233, "Vibration");
        texts.put(240, "HELP");
        // The help text holds several line breaks, and each one becomes a separate row once read
        // back.
        texts.put(241, "Arrows: move the cursor\n1 3 7 9: jump the cursor\n0: next tower kind\n"
                + "Fire: build, upgrade or\nunleash the element\n*: sell   #: next attack\nO or tap Menu: pause");
        texts.put(250, "ABOUT");
        texts.put(251, "Tower defense for phones\n\nKeep the enemies away\nfrom your villages.\n\nVersion 1.0");
        texts.put(260, "PAUSE");
        texts.put(261, "Game paused");
        texts.put(262, "Resume");
        texts.put(263, "Quit");
    }

    // ---------------------------------------------------------------- fonts

    static void fonts() throws Exception {
        // All three font records go into the one fonts.bin, and each font also writes its own
        // bitmap file.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // font: white, red, yellow, green
        font(out, FONT, "font.bmf", "DejaVuSans.ttf", 11, 0xFFFFFF, 0xFF4040, 0xFFCF44, 0x3CC850);
        // fontBig: white, red, yellow, green, inactive, active, locked items
        font(out, FONT_BIG, "font_big.bmf", "DejaVuSans-Bold.ttf", 14, 0xE3E8CE, 0xFF4040, 0xFFCF44,
                0x3CC850, 0xA0A0A0, 0xFFCF44, 0x606060);
        // fontMedium: white, red
        font(out, FONT_MEDIUM, "font_medium.bmf", "DejaVuSans-Bold.ttf", 11, 0xFFFFFF, 0xFF4040);
        write("fonts.bin", FONTS, bytes.toByteArray());
    }

    /**
     * Writes one record to fonts.bin: tag 0x6E, the id, a palette count byte and the palette
     * colours. It then writes a bitmap file with first char 32, count 95, the height, 95 width
     * bytes and a PNG strip of the glyphs for chars 32..126 in white. The palette count and each
     * width must fit in one byte.
     */
    static void font(DataOutputStream fonts, int id, String name, String ttf, float size, int... palettes)
            throws Exception {
        fonts.writeByte(0x6E);
        fonts.writeInt(id);
        fonts.writeByte(palettes.length);
        for (int p : palettes) {
            fonts.writeInt(p);
        }
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + ttf)).deriveFont(size);
        FontMetrics fm = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(f);
        // The height is ascent plus descent, with no leading.
        int height = fm.getAscent() + fm.getDescent();
        int[] widths = new int[95];
        int total = 0;
        for (int c = 32; c < 127; c++) {
            // The strip's width is the sum of the glyph widths, so each glyph starts at the
            // running total of the widths before it.
            widths[c - 32] = fm.charWidth((char) c);
            total += widths[c - 32];
        }
        BufferedImage strip = new BufferedImage(total, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = strip.createGraphics();
        g.setFont(f);
        g.setColor(Color.WHITE);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        int x = 0;
        for (int c = 32; c < 127; c++) {
            // The baseline at y = ascent puts the top of the tallest glyphs at row 0.
            g.drawString(String.valueOf((char) c), x, fm.getAscent());
            x += widths[c - 32];
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(32);
        bytes.write(95);
        bytes.write(height);
        for (int w : widths) {
            bytes.write(w);
        }
        // The PNG bytes follow the header in the same stream.
        ImageIO.write(strip, "png", bytes);
        write(name, id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- images

    static BufferedImage img(int w, int h) {
        // ARGB leaves unpainted pixels transparent.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    static Graphics2D gfx(BufferedImage img, int color) {
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(color));
        return g;
    }

    static void png(String name, BufferedImage img) throws IOException {
        ImageIO.write(img, "png", new File(DIR, name));
    }

    static void png(String name, int id, BufferedImage img) throws IOException {
        png(name, img);
        // Only images given a number are listed in resources.txt. The others are found by their
        // name alone.
        resources.put(id, "/data/" + name);
    }

    static BufferedImage rect(int w, int h, int color) {
        BufferedImage img = img(w, h);
        gfx(img, color).fillRect(0, 0, w, h);
        return img;
    }

    static BufferedImage oval(int w, int h, int color) {
        BufferedImage img = img(w, h);
        gfx(img, color).fillOval(0, 0, w, h);
        return img;
    }

    /**
     * xy holds x,y pairs, so an odd count throws on xy[i + 1].
     */
    static BufferedImage poly(int w, int h, int color, int... xy) {
        BufferedImage img = img(w, h);
        Polygon p = new Polygon();
        for (int i = 0; i < xy.length; i += 2) {
            p.addPoint(xy[i], xy[i + 1]);
        }
        gfx(img, color).fillPolygon(p);
        return img;
    }

    /**
     * A button: a rounded box with a word on it.
     */
    static BufferedImage button(int w, int h, int color, int textColor, String word, float size) throws Exception {
        BufferedImage img = img(w, h);
        Graphics2D g = gfx(img, color);
        g.fillRoundRect(0, 0, w, h, 6, 6);
        Font f = Font.createFont(Font.TRUETYPE_FONT, new File(DEJAVU + "DejaVuSansCondensed-Bold.ttf")).deriveFont(size);
        g.setFont(f);
        g.setColor(new Color(textColor));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        FontMetrics fm = g.getFontMetrics();
        // The word is centred: for "OK" on a 50-wide button, x = (50 - width)/2. The baseline sits
        // at (h - height)/2 + ascent, so the text box is centred vertically.
        g.drawString(word, (w - fm.stringWidth(word)) / 2, (h - fm.getHeight()) / 2 + fm.getAscent());
        return img;
    }

    /**
     * A sprite sheet: the frames side by side, each one shape of the given sizes, centred.
     */
    static BufferedImage frames(int fw, int fh, int color, boolean round, int... sizes) {
        BufferedImage img = img(fw * sizes.length, fh);
        Graphics2D g = gfx(img, color);
        for (int i = 0; i < sizes.length; i++) {
            int s = sizes[i];
            // Each shape is centred in its own frame. For a 20-wide frame and size 12, frame 1's
            // shape starts at x 20 + 4 = 24.
            int x = i * fw + (fw - s) / 2;
            int y = (fh - s) / 2;
            if (round) {
                g.fillOval(x, y, s, s);
            } else {
                g.fillRect(x, y, s, s);
            }
        }
        return img;
    }

    static void images() throws Exception {
        // menus and screens
        png("arrow_up.png", poly(16, 8, 0xFFCF44, 0, 8, 8, 0, 16, 8));
        png("bot_ok.png", button(50, 20, 0x2E7D32, 0xFFFFFF, "OK", 12));
        png("bot_cancel.png", button(50, 20, 0xB71C1C, 0xFFFFFF, "Back", 12));
        png("subbot_si_activo.png", button(30, 14, 0x43A047, 0xFFFFFF, "Yes", 10));
        png("subbot_si_inactivo.png", button(30, 14, 0x37474F, 0x90A4AE, "Yes", 10));
        png("subbot_no_activo.png", button(30, 14, 0xE53935, 0xFFFFFF, "No", 10));
        png("subbot_no_inactivo.png", button(30, 14, 0x37474F, 0x90A4AE, "No", 10));
        png("ventana_top.png", rect(240, 12, 0x3F51B5));
        png("ventana_centro.png", rect(240, 15, 0x1A237E));
        png("ventana_base.png", rect(240, 66, 0x1A237E));
        // selection marker: a triangle growing in, then pulsing
        BufferedImage sel = img(150, 30);
        Graphics2D g = gfx(sel, 0xFFCF44);
        int[] sizes = {8, 14, 20, 20, 16};
        for (int i = 0; i < sizes.length; i++) {
            // Five 30-pixel frames each hold a right-pointing triangle of size s. Its tip is at
            // i*30 + 28, so it always ends 2 px short of the frame's right edge, and size 20 spans
            // y 5..25.
            int s = sizes[i], x = i * 30 + 30 - s - 2, y = 15;
            g.fillPolygon(new int[] {x, x + s, x}, new int[] {y - s / 2, y, y + s / 2}, 3);
        }
        png("selection.png", SELECTION, sel);
        // game bar and its icons
        png("barra_bottom.png", rect(240, 93, 0x262626));
        png("menu.png", button(18, 12, 0x546E7A, 0xFFFFFF, "Menu", 6.5f));
        png("ico_gold.png", oval(9, 9, 0xFFCF44));
        png("ico_puntos.png", poly(9, 9, 0xFFFFFF, 4, 0, 9, 4, 4, 9, 0, 4));
        png("ico_enemigos_entrando.png", poly(9, 9, 0x3CC850, 0, 0, 9, 4, 0, 9));
        png("ico_enemigos_muertos.png", rect(7, 7, 0xFF4040));
        png("ico_attack.png", poly(9, 9, 0xFF4040, 4, 0, 9, 9, 0, 9));
        BufferedImage range = img(9, 9);
        Graphics2D rg = gfx(range, 0xFFFFFF);
        rg.setStroke(new BasicStroke(2));
        // With a stroke of 2, the ring's outer edge reaches the 9-pixel image's border.
        rg.drawOval(1, 1, 7, 7);
        png("ico_rango.png", range);
        // gates: arrows pointing into the map (types 1 and 4 from the side, 2 and 5 from the top)
        png("salida1.png", poly(10, 20, 0xE53935, 0, 0, 10, 10, 0, 20));
        png("salida2.png", poly(20, 10, 0xE53935, 0, 0, 20, 0, 10, 10));
        png("salida3.png", oval(20, 20, 0xE53935));
        // shots, impacts and elements
        png("blood_ground.png", oval(4, 4, 0x7F0000));
        png("catapult_impact.png", oval(8, 8, 0x5D4037));
        png("fire.png", frames(10, 9, 0xFF6F00, true, 5, 7, 9));
        png("wind_fire.png", frames(10, 9, 0xB3E5FC, true, 5, 7, 9));
        png("grieta.png", rect(60, 60, 0x6D4C41));
        png("lluvia_fuego.png", frames(12, 20, 0xFF3D00, true, 6, 8, 10, 12, 10, 8));
        png("granizo.png", frames(27, 20, 0xE1F5FE, false, 6, 10, 14, 18, 20));
        png("remolino.png", frames(17, 20, 0xCFD8DC, true, 8, 12, 16, 12));
        // towers 0..3 (earth, fire, ice, air): one frame a level, larger as it grows
        png("tower_0.png", TOWER_IMG, frames(20, 20, 0x8D6E63, false, 12, 16, 20));
        png("tower_1.png", TOWER_IMG + 1, frames(20, 20, 0xFF7043, true, 12, 16, 20));
        png("tower_2.png", TOWER_IMG + 2, frames(20, 20, 0x4DD0E1, false, 10, 14, 18));
        png("tower_3.png", TOWER_IMG + 3, frames(20, 20, 0xECEFF1, true, 10, 14, 18));
        // enemies, two frames each
        png("enemy_0.png", ENEMY_IMG, frames(12, 12, 0xD50000, true, 12, 10));
        png("enemy_1.png", ENEMY_IMG + 1, frames(12, 12, 0x6A1B9A, false, 12, 10));
        // village, two frames
        png("village.png", VILLAGE_IMG, poly(40, 20, 0xFFEB3B, 10, 0, 20, 8, 20, 20, 0, 20, 0, 8,
                30, 2, 40, 10, 40, 20, 20, 20, 20, 10));
        // terrain types and map objects, one cell each
        png("grass.png", GRASS, rect(20, 20, 0x4A8C3A));
        png("road.png", ROAD, rect(20, 20, 0xB89A62));
        png("swamp.png", SWAMP, rect(20, 20, 0x556B2F));
        png("stone.png", STONE, rect(20, 20, 0x707070));
        png("rock.png", ROCK, oval(20, 20, 0x9E9E9E));
        png("bush.png", BUSH, oval(20, 20, 0x1B5E20));
    }

    // ---------------------------------------------------------------- sounds

    static void sounds() throws IOException {
        // A note is one frequency in Hz. The music has four notes over 1000 ms, so each gets 250
        // ms.
        tone("music.wav", MUSIC, 1000, 330, 440, 523, 440);
        tone("enemy_start.wav", ENEMY_START, 150, 880);
        tone("village_attack.wav", VILLAGE_ATTACK, 200, 196);
    }

    /**
     * 8 kHz, 8-bit mono PCM: the notes one after another, ms long in all.
     */
    static void tone(String name, int id, int ms, int... notes) throws IOException {
        int rate = 8000;
        // One byte per sample: for example, 150 ms gives 8000*150/1000 = 1200 samples.
        int n = rate * ms / 1000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeBytes("RIFF");
        // WAV fields are little-endian, while DataOutputStream writes big-endian, hence
        // reverseBytes. 36 + n counts "WAVE", the 8-byte fmt header, its 16 bytes and the 8-byte
        // data header, plus the samples.
        out.writeInt(Integer.reverseBytes(36 + n));
        out.writeBytes("WAVEfmt ");
        // The fmt chunk is 16 bytes: format 1 (PCM), 1 channel, the sample rate, a byte rate equal
        // to the rate, block align 1 and 8 bits.
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeInt(Integer.reverseBytes(rate));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 8));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(n));
        for (int i = 0; i < n; i++) {
            // i*notes.length/n gives each note an equal share. In the music, sample 2000 of 8000
            // picks note 1, which is 440.
            int note = notes[i * notes.length / n];
            // 8-bit PCM is unsigned, so the wave is centred on 128. An amplitude of 60 keeps
            // samples within 68..188.
            out.writeByte((int) (128 + 60 * Math.sin(2 * Math.PI * note * i / rate)));
        }
        write(name, id, bytes.toByteArray());
    }

    // ---------------------------------------------------------------- records

    interface Record {
        /**
         * Each record writes itself to the shared stream. Records are given as lambdas so several
         * can go into one file in order.
         */
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * The records are serialised in the order given, into one file under one resource number.
     */
    static void write(String name, int id, Record... records) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Record r : records) {
            r.write(out);
        }
        write(name, id, bytes.toByteArray());
    }

    static void write(String name, int id, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(DIR, name))) {
            out.write(data);
        }
        // Id 0 keeps a file out of resources.txt. game.bin uses it and is loaded by its path.
        if (id != 0) {
            resources.put(id, "/data/" + name);
        }
    }

    /**
     * Writes a count byte and then one byte per value, so a list holds at most 255 values, each
     * cut to 8 bits.
     */
    static void bytes(DataOutputStream out, int... values) throws IOException {
        out.writeByte(values.length);
        for (int v : values) {
            out.writeByte(v);
        }
    }

    /**
     * writeBytes keeps only the low byte of each char, so names should be ASCII. The length is a
     * short.
     */
    static void name(DataOutputStream out, String name) throws IOException {
        out.writeShort(name.length());
        out.writeBytes(name);
    }

    static void game() throws IOException {
        write("game.bin", 0, out -> {
            // The tag 0x46 is followed by ten resource numbers in fixed positions. The 0 in eighth
            // place is written as it is, and the parser reads fonts, texts and villagers from
            // positions 1, 2 and 5.
            out.writeByte(0x46);
            for (int r : new int[] {FONTS, TEXTS, ENEMIES, TOWERS, VILLAGERS, LEVELS, OBJECTS, 0, MENUS, SCREENS}) {
                out.writeInt(r);
            }
        });
    }

    /**
     * items: text, next state, type (0 normal, 1 yes/no), variable; four values an item.
     */
    static Record menu(int state, int title, int header, int back, int... items) {
        // A menu record is tag 0x5A, then state, title, header, back state, 0 and the selection
        // image as ints. Next come three frame lists for the marker's start, loop and end, and an
        // item count as a short. Each item then takes 13 bytes: text, next state, type byte and
        // variable.
        return out -> {
            out.writeByte(0x5A);
            for (int v : new int[] {state, title, header, back, 0, SELECTION}) {
                out.writeInt(v);
            }
            bytes(out, 0, 1, 2);
            bytes(out, 3, 4);
            bytes(out, 2, 1, 0);
            // items must come in fours, or the loop reads past the end of the array.
            out.writeShort(items.length / 4);
            for (int i = 0; i < items.length; i += 4) {
                out.writeInt(items[i]);
                out.writeInt(items[i + 1]);
                out.writeByte(items[i + 2]);
                out.writeInt(items[i + 3]);
            }
        };
    }

    /**
     * Four menus are written: main (state 9), level select (15), options (16), whose two yes/no
     * items set vars 0 and 1, and pause (12), which goes back to 11.
     */
    static void menus() throws IOException {
        // Menu items write their position into their variable when picked: 4 and 5 are the main
        // and in-game menus' own, 2 the chosen level, 0 and 1 sound and vibration.
        write("menus.bin", MENUS,
                menu(9, 210, 211, 1, 212, 25, 0, 4, 213, 15, 0, 4, 214, 16, 0, 4, 215, 17, 0, 4,
                        216, 20, 0, 4, 217, 14, 0, 4),
                menu(15, 220, 221, 9, 222, 10, 0, 2, 223, 10, 0, 2),
                menu(16, 230, 231, 9, 232, 1, 1, 0, 233, 1, 1, 1),
                menu(12, 260, 261, 11, 262, 11, 0, 5, 263, 23, 0, 5));
    }

    static Record screen(int state, int type, int event, int back, int next, int timer, int clear,
            int title, int text) {
        // The record is 32 bytes: tag 0x53, then state, type byte, event byte, back, next, a 0
        // int, timer, clear byte, title and text.
        return out -> {
            out.writeByte(0x53);
            out.writeInt(state);
            out.writeByte(type);
            out.writeByte(event);
            out.writeInt(back);
            out.writeInt(next);
            out.writeInt(0);
            out.writeInt(timer);
            out.writeByte(clear);
            out.writeInt(title);
            out.writeInt(text);
        };
    }

    static void screens() throws IOException {
        // Screens 3 and 5 show the title and intro texts, and 17 and 20 show help and about, with
        // back state 9.
        write("screens.bin", SCREENS,
                screen(3, 0, 2, 1, 5, 2000, 1, 200, 202),
                screen(5, 0, 0, 1, 9, 0, 1, 200, 201),
                screen(17, 1, 1, 9, 1, 0, 2, 240, 241),
                screen(20, 0, 1, 9, 1, 0, 1, 250, 251));
    }

    /**
     * One level of a tower: range, min range, damage, cost, shot delay (ms), shot speed, shots,
     * frames to build, kills to upgrade, slowing factor and duration.
     */
    static void towerLevel(DataOutputStream out, int image, int level, int... v) throws IOException {
        // Six shorts come first, then the shot count as a byte, then four more shorts, so each
        // level needs 11 values. Next are the image, a 20x20 size and three byte lists, the last
        // holding the level number: the frame of that level in the tower's sheet.
        for (int i = 0; i < 6; i++) {
            out.writeShort(v[i]);
        }
        out.writeByte(v[6]);
        for (int i = 7; i < 11; i++) {
            out.writeShort(v[i]);
        }
        out.writeInt(image);
        out.writeShort(20);
        out.writeShort(20);
        bytes(out, 0);
        bytes(out, 0);
        bytes(out, level);
    }

    static Record tower(int id, int type, String name, int[]... levels) {
        return out -> {
            // A tower record is tag 0x14, then id, type, name and a 0 short. Each level after the
            // first is preceded by a 0x15 byte.
            out.writeByte(0x14);
            out.writeByte(id);
            out.writeByte(type);
            name(out, name);
            out.writeShort(0);
            for (int l = 0; l < levels.length; l++) {
                if (l > 0) {
                    out.writeByte(0x15);
                }
                // The image number ties tower id to its sheet: ids 0..3 use images 31..34.
                towerLevel(out, TOWER_IMG + id, l, levels[l]);
            }
        };
    }

    static void towers() throws IOException {
        // types: 0 basic, 1 catapult, 2 ice
        write("towers.bin", TOWERS,
                tower(0, 1, "Earth",
                        new int[] {60, 20, 2, 40, 0, 1, 1, 12, 3, 1, 0},
                        new int[] {70, 20, 3, 30, 0, 1, 1, 12, 4, 1, 0},
                        new int[] {80, 20, 4, 40, 0, 1, 2, 12, 0, 1, 0}),
                tower(1, 0, "Fire",
                        new int[] {55, 0, 1, 30, 500, 6, 1, 10, 2, 1, 0},
                        new int[] {60, 0, 2, 25, 400, 7, 1, 10, 3, 1, 0},
                        new int[] {65, 0, 3, 35, 300, 8, 2, 10, 0, 1, 0}),
                tower(2, 2, "Ice",
                        new int[] {45, 0, 1, 35, 800, 4, 1, 10, 2, 2, 15},
                        new int[] {50, 0, 1, 30, 700, 4, 1, 10, 3, 3, 20},
                        new int[] {55, 0, 2, 40, 600, 4, 2, 10, 0, 3, 25}),
                tower(3, 0, "Air",
                        new int[] {60, 0, 1, 25, 350, 8, 1, 10, 2, 1, 0},
                        new int[] {65, 0, 1, 25, 300, 9, 2, 10, 3, 1, 0},
                        new int[] {70, 0, 2, 35, 250, 10, 2, 10, 0, 1, 0}));
    }

    static Record enemy(int id, String name, int speed, int gold, int score, int attack, int interval,
            int pathMethod) {
        return out -> {
            // An enemy record is tag 40, then id, name, six shorts (speed, 1, gold, score, 12,
            // 12), the image, three lists holding frames 0 and 1, attack, interval, the start
            // sound, the path method and a final 1.
            out.writeByte(40);
            out.writeByte(id);
            name(out, name);
            for (int v : new int[] {speed, 1, gold, score, 12, 12}) {
                out.writeShort(v);
            }
            out.writeInt(ENEMY_IMG + id);
            bytes(out, 0, 1);
            bytes(out, 0, 1);
            bytes(out, 0, 1);
            out.writeShort(attack);
            out.writeShort(interval);
            out.writeInt(ENEMY_START);
            out.writeByte(pathMethod);
            out.writeByte(1);
        };
    }

    /**
     * The Goblin uses path method 0 and the Ogre method 1.
     */
    static void enemies() throws IOException {
        // path methods: 1 friction, 2 tower damage, 3 both; speeds divide the 20 px cell
        write("enemies.bin", ENEMIES,
                enemy(0, "Goblin", 4, 10, 10, 10, 10, 0),
                enemy(1, "Ogre", 2, 20, 25, 20, 10, 1));
    }

    static void villagers() throws IOException {
        write("villagers.bin", VILLAGERS, out -> {
            // One village record: tag 60, id 0, a short of 100, the image, frames 0 and 1, a 20x20
            // size and the attack sound.
            out.writeByte(60);
            out.writeByte(0);
            out.writeShort(100);
            out.writeInt(VILLAGE_IMG);
            bytes(out, 0, 1);
            out.writeShort(20);
            out.writeShort(20);
            out.writeInt(VILLAGE_ATTACK);
        });
    }

    static Record object(int id, boolean block, int image, int friction) {
        return out -> {
            // An object record is tag 80, then id, block flag, image, a 20x20 size and friction.
            out.writeByte(80);
            out.writeByte(id);
            out.writeByte(block ? 1 : 0);
            out.writeInt(image);
            out.writeShort(20);
            out.writeShort(20);
            out.writeShort(friction);
        };
    }

    static void objects() throws IOException {
        write("objects.bin", OBJECTS, object(0, true, ROCK, 1), object(1, false, BUSH, 3));
    }

    static Record level(int number, int name, int map, int attacks) {
        return out -> {
            // A level record is tag 50, then number, name text, map, attacks, a 0 int and the
            // music.
            out.writeByte(50);
            out.writeByte(number);
            out.writeInt(name);
            out.writeInt(map);
            out.writeInt(attacks);
            out.writeInt(0);
            out.writeInt(MUSIC);
        };
    }

    static void levels() throws IOException {
        // The level names are texts 222 and 223, and each level points at its own map and attacks
        // files.
        write("levels.bin", LEVELS, level(1, 222, MAP1, ATTACKS1), level(2, 223, MAP2, ATTACKS2));
        // Terrain: . grass, = road, ~ swamp (slow, no building), # stone (no building).
        // Objects: 1 start gate from the left, 2 from the top, V village, E F I A prebuilt
        // earth, fire, ice and air towers, R rock (blocks), B bush (slows).
        map("level1.map", MAP1, 100, new String[] {
                "............",
                "............",
                "............",
                "............",
                "......~~....",
                "============",
                "......~~....",
                "............",
                "............",
                "............",
                "............",
                "############"}, new String[] {
                "............",
                "............",
                "...........V",
                "............",
                "...F.....A..",
                "1.....R.B...",
                "........I...",
                "............",
                "...........V",
                "............",
                "............",
                "............"});
        // Every map has 12 rows of 12 characters, for both the terrain layer and the object layer.
        map("level2.map", MAP2, 150, new String[] {
                "......=.....",
                "......=.....",
                "......=.....",
                "=======.....",
                "......=.....",
                "......=~~...",
                "......=~~...",
                "......======",
                "......=.....",
                "......=.....",
                "......=.....",
                "############"}, new String[] {
                "......2.....",
                "............",
                "............",
                "1...........",
                "....R.......",
                "....R...E...",
                "....R.......",
                "...........V",
                "........B...",
                "............",
                "......V.....",
                "............"});
        // gate, then per enemy: type, lives, delay before it (ms)
        attacks("level1.att", ATTACKS1,
                new int[] {0, 0, 2, 1200, 0, 2, 1200},
                new int[] {0, 0, 2, 1200, 0, 2, 1200, 0, 3, 1200},
                new int[] {0, 1, 4, 1200, 1, 4, 1600});
        // Example: {0, 0,2,1200, 0,2,1200} means gate 0 and two enemies of type 0, each with 2
        // lives and 1200 ms before it.
        attacks("level2.att", ATTACKS2,
                new int[] {0, 0, 2, 1200, 0, 2, 1200},
                new int[] {1, 0, 2, 1600, 0, 2, 1200},
                new int[] {0, 1, 5, 1200, 0, 3, 1200},
                new int[] {1, 1, 5, 1600, 1, 5, 1600});
    }

    static void map(String name, int id, int money, String[] terrain, String[] objects) throws IOException {
        // A map is laid out as: tower count 4, then per tower its id and three shorts, then money,
        // a short 5, and layer 0 with four terrain types and its cells. Layer 1 follows with the
        // object cells.
        write(name, id, out -> {
            // tower ids 0..3 in order, each with its element's charge, damage and range (cells)
            out.writeByte(4);
            for (int t = 0; t < 4; t++) {
                out.writeByte(t);
                out.writeShort(20);
                out.writeShort(10);
                out.writeShort(3);
            }
            out.writeShort(money);
            out.writeShort(5);
            layer(out, 0);
            type(out, 0, "grass", 1, true, GRASS);
            type(out, 1, "road", 1, true, ROAD);
            type(out, 2, "swamp", 3, false, SWAMP);
            type(out, 3, "stone", 1, false, STONE);
            // Each character's position in ".=~#" is its terrain type id, for example '~' gives 2,
            // swamp. A character not in the string gives -1, written as byte 0xFF.
            cells(out, terrain, ".=~#");
            layer(out, 1);
            cells(out, objects, null);
        });
    }

    static void layer(DataOutputStream out, int id) throws IOException {
        // The layer is tag 1, then id and six shorts. The 12s and 20s match the 12x12 character
        // grids and the 20x20 tile images.
        out.writeByte(1);
        out.writeByte(id);
        for (int v : new int[] {0, 0, 12, 12, 20, 20}) {
            out.writeShort(v);
        }
    }

    static void type(DataOutputStream out, int id, String name, int friction, boolean build, int image)
            throws IOException {
        // A terrain type is tag 2, then id, name, friction, a buildable flag and the image.
        out.writeByte(2);
        out.writeShort(id);
        name(out, name);
        out.writeShort(friction);
        out.writeByte(build ? 1 : 0);
        out.writeInt(image);
    }

    static void cells(DataOutputStream out, String[] rows, String codes) throws IOException {
        // Tag 3 is followed by one byte per cell, row by row, with no count, so the reader must
        // take the grid size from the layer header.
        out.writeByte(3);
        for (String row : rows) {
            for (char c : row.toCharArray()) {
                out.writeByte(codes != null ? codes.indexOf(c) : objectCode(c));
            }
        }
    }

    /**
     * Any other character, '.' included, gives 0, an empty cell.
     */
    static int objectCode(char c) {
        switch (c) {
            case '1': return 1;
            case '2': return 2;
            case 'V': return 10;
            case 'E': return 20;
            case 'F': return 21;
            case 'I': return 22;
            case 'A': return 23;
            case 'R': return 30;
            case 'B': return 31;
            default: return 0;
        }
    }

    /**
     * The file is a wave count byte, then per wave: gate, enemy count n and n type bytes. After
     * those come n lives ints and then n delay ints, each int little-endian.
     */
    static void attacks(String name, int id, int[]... waves) throws IOException {
        write(name, id, out -> {
            out.writeByte(waves.length);
            for (int[] w : waves) {
                // After the gate each enemy takes three values, so a 10-value wave has (10-1)/3 =
                // 3 enemies.
                int n = (w.length - 1) / 3;
                out.writeByte(w[0]);
                out.writeByte(n);
                for (int i = 0; i < n; i++) {
                    out.writeByte(w[1 + 3 * i]);
                }
                // Pass k=1 writes every enemy's lives, and k=2 writes every enemy's delay, column
                // by column rather than enemy by enemy.
                for (int k = 1; k <= 2; k++) {
                    for (int i = 0; i < n; i++) {
                        out.writeInt(Integer.reverseBytes(w[1 + 3 * i + k]));
                    }
                }
            }
        });
    }
}
