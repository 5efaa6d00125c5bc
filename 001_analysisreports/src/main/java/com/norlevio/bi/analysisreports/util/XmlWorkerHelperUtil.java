/*
 * Renders HTML, malformed fragments included, to a PDF file. htmlToPDF parses the HTML into a full
 * document, then looks for a .ttf font with Chinese glyphs. If one turns up, it registers the font
 * and sets it on body before rendering. Any failure in the font search counts as no font, so the
 * PDF is still written.
 */
package com.norlevio.bi.analysisreports.util;

import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;

public abstract class XmlWorkerHelperUtil {

    /**
     * 注册中文字体时使用的字体名称
     */
    private static final String CJK_FONT_FAMILY = "cjk";

    /**
     * 将 HTML (可以是不规范的片段) 转换为 PDF 文件
     *
     * @param html HTML 内容
     * @param path 生成的 PDF 文件路径
     */
    public static void htmlToPDF(String html, String path) throws IOException {
        // Jsoup builds a complete html/head/body tree even from a fragment, which is why head()
        // below is always there to append to.
        Document document = Jsoup.parse(html);

        PdfRendererBuilder builder = new PdfRendererBuilder();
        builder.useFastMode();

        // 本机有中文 TrueType 字体时使用该字体, 否则中文无法显示
        File cjkFont = findCjkFont();
        if (cjkFont != null) {
            builder.useFont(cjkFont, CJK_FONT_FAMILY);
            // The CSS family name must match the name passed to useFont, or the registered font is
            // not applied to the text.
            document.head().appendElement("style").text("body { font-family: '" + CJK_FONT_FAMILY + "'; }");
        }

        try (OutputStream os = new FileOutputStream(path)) {
            builder.withW3cDocument(new W3CDom().fromJsoup(document), null);
            builder.toStream(os);
            builder.run();
        }
    }

    /**
     * 在 /usr/share/fonts 中查找含中文字形的 TrueType 字体
     *
     * @return 字体文件, 没有时返回 null
     */
    private static File findCjkFont() {
        Path fontsDir = Paths.get("/usr/share/fonts");
        if (!Files.isDirectory(fontsDir)) {
            return null;
        }
        try (Stream<Path> paths = Files.walk(fontsDir)) {
            // The first matching file in walk order wins; the extension test is lower-cased first,
            // so .TTF files count too.
            return paths.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".ttf"))
                    .map(Path::toFile)
                    .filter(XmlWorkerHelperUtil::hasCjkGlyph)
                    .findFirst()
                    .orElse(null);
        } catch (IOException e) {
            return null;
        }
    }

    private static boolean hasCjkGlyph(File file) {
        try (TrueTypeFont font = new TTFParser().parse(file)) {
            CmapLookup cmap = font.getUnicodeCmapLookup(false);
            // Glyph id 0 is the missing-glyph slot, so a positive id means the font can draw that
            // character.
            return cmap != null && cmap.getGlyphId('中') > 0;
        } catch (IOException e) {
            return false;
        }
    }
}
