/*
 * Parses an XML stream into a DOM once in the constructor, closing the stream even if parsing
 * fails. It then answers any number of XPath queries against that document as strings.
 */
package com.renralia.joshige.anidol.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML(assetsのフッター設定など)をXPathで読むクラス
 * <p>
 * 生成時にXMLを一度だけ解析し(ストリームは閉じる)、getStringで文字列値を返す。
 */
public class XPathEvaluator {

    private final Document document;
    /**
     * The XPath object is shared across calls, and XPath instances are not thread-safe, so use one
     * evaluator from one thread at a time.
     */
    private final XPath xpath;

    /**
     * コンストラクタ
     *
     * @param inputStream XMLの入力ストリーム
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public XPathEvaluator(InputStream inputStream) throws ParserConfigurationException, SAXException, IOException {
        try {
            // A parse failure propagates after finally closes the stream. Default factory settings
            // apply, so namespaces are not resolved.
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(inputStream);
        } finally {
            inputStream.close();
        }
        xpath = XPathFactory.newInstance().newXPath();
    }

    /**
     * XPathの文字列値を取得する(該当なしは空文字)
     *
     * @param expression XPath式
     * @return 文字列値
     */
    public String getString(String expression) {
        try {
            // Without a return type, evaluate yields the string value, so a path that matches
            // nothing gives an empty string. A bad expression is rethrown unchecked, so callers
            // need no try block.
            return xpath.evaluate(expression, document);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("invalid xpath: " + expression, e);
        }
    }
}
