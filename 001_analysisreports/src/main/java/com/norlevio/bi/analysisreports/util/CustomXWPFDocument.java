package com.norlevio.bi.analysisreports.util;

import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * 由 HTML 生成的 Word (docx) 文档
 */
public class CustomXWPFDocument extends XWPFDocument {
}
