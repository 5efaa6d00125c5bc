/*
 * Exposes two endpoints: one asks the activiti service to deploy a process and reports the outcome
 * as a message object, and the other converts a fixed HTML snippet into a Word file under the
 * attachment upload folder. The conversion parses the HTML with Jsoup and walks every element
 * below body. For each h1 or p element it calls createXWPFParagraph, which builds one paragraph
 * holding a single run with the element's full text. Styling then comes from addStyle, which reads
 * inline attributes, and from addStyleByEle, which repeats that for the element and recursively
 * for its closing-tagged children, so every nested style lands on that one run.
 */
package com.norlevio.bi.analysisreports.controllers;

import com.norlevio.bi.analysisreports.services.ActivitiService;
import com.norlevio.bi.analysisreports.util.CustomXWPFDocument;
import com.x3platform.attachmentstorage.configuration.AttachmentStorageConfigurationView;
import com.x3platform.globalization.I18n;
import com.x3platform.messages.MessageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.poi.xwpf.usermodel.ParagraphAlignment;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFRun;
import org.apache.xmlbeans.impl.values.XmlValueOutOfRangeException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attributes;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Lazy(true)
@RestController
@RequestMapping("/api/bi/analysisreports/activitiProcess")
public class ActivitiController {

    @Autowired
    ActivitiService activitiService;

    @RequestMapping("/deploy")
    public final String deploy() {
        // A null deployment id is the only failure that is checked; any other value is reported as
        // success with code "0".
        String deployId = activitiService.deployProcess();

        if (null != deployId) {
            return MessageObject.stringify("0", I18n.getStrings().text("流程部署成功！"));
        }
        return MessageObject.stringify("-1", I18n.getStrings().text("流程部署失败！"));
    }

    @RequestMapping("/testHtmlToWord")
    public void testHtml2Word() throws IOException {

        // The fixed sample is a centered h1 whose nested span carries a color, followed by a
        // paragraph with emphasized bold text.
        String contents = "<h1 style=\"text-align:center\"><strong><span style=\"color:#e74c3c\">产业研究报告</span>"
                + "</strong></h1><p><em><strong>测试hahah</strong></em></p>";

        String path = AttachmentStorageConfigurationView.getInstance().getPhysicalUploadFolder();
        path += "test/";

        // The target is the upload folder plus test/test111.docx; if the file already exists, the
        // write below overwrites it.
        path += "test111.docx";
        File file = new File(path);

        // Parent directories are created first, because createNewFile fails when they are absent.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }

        // 创建一个word文档
        CustomXWPFDocument docxDocument = new CustomXWPFDocument();
        // 词解析器来进行DocumentFragment的构建工作
        Document doc = Jsoup.parseBodyFragment(contents);
        // 获取body节点
        Element body = doc.body();
        // 获取到body内所有元素的集合
        Elements es = body.getAllElements();
        // getAllElements lists body itself first, so this flag drops exactly that first entry.
        boolean tag = false;
        // 调用创建段落的方法进行段落的创建
        for (Element e : es) {
            // 跳过第一个元素（body本身）
            if (!tag) {
                tag = true;
                continue;
            }
            // 渲染标题格式与内容
            if ("h1".equals(e.tagName()) || "p".equals(e.tagName())) {
                // Nested elements such as strong, span and em get no paragraph of their own; their
                // styles reach the parent's run through addStyleByEle.
                createXWPFParagraph(docxDocument, e);
            } else {
                continue;
            }

        }

        FileOutputStream out = null;
        try {
            // If the path cannot be opened, the error is logged and rethrown, so the method ends
            // before the document is written.
            out = new FileOutputStream(file.getPath());
        } catch (FileNotFoundException e) {

            e.printStackTrace();
            throw e;
        }
        docxDocument.write(out);

        // 关闭流
        out.close();
        System.out.println("创建完成");
    }

    /**
     * 生成段落
     *
     * @param docxDocument
     * @param e
     */
    public static void createXWPFParagraph(CustomXWPFDocument docxDocument, Element e) {
        // 准备创建段落以及段落内容
        XWPFParagraph paragraph = docxDocument.createParagraph();
        // Only one run is created, so every style applied below, including styles found on nested
        // children, covers the paragraph's entire text.
        XWPFRun run = paragraph.createRun();
        System.out.println("Element " + e.tagName() + "===" + e.text());
        // 获取当前标签元素
        String eTagName = e.tagName();
        // 获取当前标签元素的属性
        Attributes attributes = e.attributes();
        // 获取当前元素的子标签节点
        List childNodes = e.childNodes();
        // text() joins the text of all descendants, so the sample h1 yields 产业研究报告 as one plain
        // string.
        run.setText(e.text());

        // 根据标签类型渲染样式
        // 判断是否是标题
        if ("h1".equals(eTagName)) {
            // 判断是否是h1一级标题
            run.setFontFamily("楷体");
            run.setFontSize(20);
        } else if ("p".equals(eTagName)) {
            // 设置该段落为两端对齐
            paragraph.setAlignment(ParagraphAlignment.BOTH);
            // 设置该段落首行缩进两个字符
            paragraph.setIndentationFirstLine(567);
        } else if ("strong".equals(eTagName)) {
            // 是否是加粗标签
            run.setBold(true);
        } else if ("em".equals(eTagName)) {
            // 是否是斜体标签
            run.setItalic(true);
        } else if ("s".equals(eTagName)) {
            // 是否是删除线标签（无效）
        }

        // 为标签添加style属性的样式
        if (attributes.size() > 0) {
            // Attributes are applied after the tag defaults, so an inline text-align can replace
            // the justified alignment set for p.
            addStyle(paragraph, run, attributes);
        }
        if (childNodes.size() > 0) {
            // When there are child nodes, addStyleByEle reapplies this element's attributes and
            // descends into its closing-tagged children; for the sample h1 it reaches the span and
            // sets the run color.
            addStyleByEle(paragraph, run, e);
        }
    }

    /**
     * 根据属性集定制style样式
     *
     * @param paragraph
     * @param run
     * @param attributes
     */
    public static void addStyle(XWPFParagraph paragraph, XWPFRun run, Attributes attributes) {
        // Each entry is the attribute in its key="value" form, such as style="color:#e74c3c". Each
        // entry takes at most one of the branches below, tested in order, so a style holding both
        // text-align and color only gets its alignment.
        List list = attributes.asList();
        for (int i = 0; i < list.size(); i++) {
            String attributeText = list.get(i).toString();
            // 去除空格
            if (attributeText.contains(" ")) {
                // Removing spaces lets the index arithmetic below work the same whether or not the
                // declaration contains spaces.
                attributeText = attributeText.replaceAll(" ", "");
            }
            // 如果属性为text-align则为段落添加对齐方式样式
            if (attributeText.contains("text-align")) {
                // Only center is mapped; any other alignment value leaves the paragraph unchanged.
                if (attributeText.contains("center")) {
                    // 段落居中
                    paragraph.setAlignment(ParagraphAlignment.CENTER);
                }
            }
            // 如果是颜色属性则为文本添加颜色样式
            else if (attributeText.contains("color")) {
                // Trace for style="color:#e74c3c": the colon is at 12, so the index moves to 13
                // and then past the hash to 14; with no semicolon, substring(14, length-1) drops
                // the closing quote and gives e74c3c.
                int index = attributeText.indexOf(":");
                index++;
                if (attributeText.contains("#")) {
                    index++;
                }
                // With a semicolon, the value ends just before it, so style="color:#ff0000;" gives
                // ff0000.
                if (attributeText.contains(";")) {
                    int index2 = attributeText.indexOf(";");
                    String result = attributeText.substring(index, index2);
                    run.setColor(result);
                } else {
                    try {
                        String result = attributeText.substring(index, attributeText.length() - 1);
                        run.setColor(result);
                    } catch (XmlValueOutOfRangeException e) {
                        run.setColor("000000");
                    }

                }
            }
            // 如果是字体样式则添加字体样式（斜体）
            else if (attributeText.contains("font-style")) {
                if (attributeText.contains("italic")) {
                    run.setItalic(true);
                }
            }
            // 如果是字体样式则添加字体样式
            else if (attributeText.contains("font-family")) {
                // Escaped quotes around family names are stripped before the name is cut out.
                if (attributeText.contains("&quot;")) {
                    attributeText = attributeText.replace("&quot;", "");
                }
                // Generic fallbacks are removed so that only the first family remains; the extra
                // check stops serif from matching inside sans-serif.
                if (attributeText.contains("sans-serif")) {
                    attributeText = attributeText.replace(",sans-serif", "");
                }
                if (attributeText.contains("serif") && !attributeText.contains("sans-serif")) {
                    attributeText = attributeText.replace(",serif", "");
                }
                // For example, style="font-family:宋体,serif" becomes style="font-family:宋体", and
                // the text from after the colon to before the closing quote gives 宋体.
                int index = attributeText.indexOf(":");
                index++;
                int end = attributeText.length() - 1;
                if (attributeText.contains(";")) {
                    end = attributeText.indexOf(";");
                }
                String result = attributeText.substring(index, end);
                run.setFontFamily(result);
            }
            // 如果是字体大小样式则添加字体大小样式
            else if (attributeText.contains("font-size")) {
                // A decimal size keeps only its whole part: for style="font-size:14.0pt", the text
                // between the colon and the dot is 14.
                if (attributeText.contains(".")) {
                    int indexOfBegin = attributeText.indexOf(":");
                    indexOfBegin++;
                    int indexOfEnd = attributeText.indexOf(".");
                    run.setFontSize(Integer.parseInt(attributeText.trim().substring(indexOfBegin, indexOfEnd)));
                } else {
                    // Without a dot, fixed offsets cut the number out. style="font-size:14px;" has
                    // length 23, so substring(17, 19) gives 14; without the semicolon the length
                    // is 22, and length-3 reaches the same end.
                    if (attributeText.contains(";")) {
                        run.setFontSize(Integer.parseInt(attributeText.trim().substring(17, attributeText.length() - 4)));
                    } else {
                        run.setFontSize(Integer.parseInt(attributeText.trim().substring(17, attributeText.length() - 3)));
                    }
                }
            }
            // 为段落添加首行缩进属性样式
            else if (attributeText.contains("text-indent")) {
                // Any text-indent value produces the same fixed first-line indent that a p element
                // gets.
                paragraph.setIndentationFirstLine(567);
            }
        }
    }

    /**
     * 对标签添加属性方法
     *
     * @param paragraph
     * @param run
     * @param e
     */
    public static void addStyleByEle(XWPFParagraph paragraph, XWPFRun run, Element e) {
        // 获取当前标签元素的属性集
        Attributes attributes = e.attributes();
        // 获取当前标签元素的子标签集
        List childNodes = e.childNodes();
        // 为当前标签添加样式属性
        if (attributes.size() > 0) {
            // The whole attribute set is applied once per attribute, so the same settings are
            // repeated.
            for (int i = 0; i < attributes.size(); i++) {
                addStyle(paragraph, run, attributes);
            }
        }
        // Only children whose HTML contains a closing tag are followed, which skips plain text
        // nodes; each followed child is cast to Element and styles the same run.
        if (childNodes.size() > 0) {
            // 遍历该标签子标签
            for (int i = 0; i < childNodes.size(); i++) {
                // 只处理带结束标签的子元素
                if (childNodes.get(i).toString().contains("</")) {
                    // 继续为子标签添加样式属性
                    addStyleByEle(paragraph, run, (Element) childNodes.get(i));
                }
            }
        }
    }

}
