/*
 * Turns XML into objects by reflection: each declared field of the target class is filled from the
 * child element of the same name. The load methods parse either a raw resource or an XML string
 * with dom4j's SAXReader, then pass the root element to parseList, which maps each child to an
 * object, or to parseObject for a single root. List fields recurse through parseList into Group or
 * Work objects, so nested documents are read in one pass. Parse failures are printed and turn into
 * a null result.
 */
package com.ixvetix.colorbyletters.util;

import android.content.Context;

import com.ixvetix.colorbyletters.bean.Group;
import com.ixvetix.colorbyletters.bean.Work;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XmlUtil<T> {

    /**
     * 根据element和对象的class，将element内容解析到对象中
     */
    public static Object parseObject(Element element, Class cls) {
        // Returns null unless at least one scalar field was read: an element whose children match
        // no field, or match only list fields, gives null, and parseList then drops it.
        Object object = null;
        boolean valid = false; // element至少包含一个有效的item
        try {
            // 当前类的定义
            Field[] fields = cls.getDeclaredFields();
            // 当前类的对象
            object = cls.newInstance();
            // Each field is handled in its own try, so text that fails to parse, such as "abc" for
            // an int, leaves that field at its default and does not mark the object valid, while
            // the other fields still load.
            for (Field field : fields) {
                field.setAccessible(true);
                String simpleName = field.getName();
                try {
                    String value = element.elementTextTrim(simpleName);
                    // Matching is by exact field name, e.g. a field count reads <count>12</count>;
                    // an empty or blank tag counts as missing. Only primitive boolean is converted
                    // among booleans, and a tag for a type not listed here marks the object valid
                    // but leaves the field unset.
                    if (value != null && !"".equals(element.elementTextTrim(simpleName))) // 存在该tag
                    {
                        //诸如 int、long、double、String、Date、boolean等类型需要单独判断
                        if (field.getType().equals(Long.class) // 长整型
                                || field.getType().equals(long.class)
                                ) {
                            field.set(object, Long.parseLong(element
                                    .elementTextTrim(simpleName)));
                            valid = true;
                        } else if (field.getType().equals(String.class)) // 字符串
                        {
                            field.set(object,
                                    element.elementTextTrim(simpleName));
                            valid = true;
                        } else if (field.getType().equals(Double.class) // 双精度浮点型
                                || field.getType().equals(double.class)) {
                            field.set(object, Double.parseDouble(element
                                    .elementTextTrim(simpleName)));
                            valid = true;
                        } else if (field.getType().equals(Integer.class) // 整型
                                || field.getType().equals(int.class)) {
                            field.set(object, Integer.parseInt(element
                                    .elementTextTrim(simpleName)));
                            valid = true;
                        } else if (field.getType().equals(Date.class)) // 日期
                        {
                            field.set(object,
                                    new Date(Date.parse(element.elementTextTrim(simpleName))));
                            valid = true;
                        } else if (field.getType().equals(boolean.class)) {
                            field.set(object,
                                    Boolean.parseBoolean(element.elementTextTrim(simpleName)));
                            valid = true;
                        } else {
                            valid = true;
                        }
                    }
                    else if (field.getType().equals(List.class)) // 列表
                    {
                        // A list field is set only when its tag exists; otherwise it keeps
                        // whatever the constructor gave it. The field name alone picks the element
                        // type, so any list not named groups is read as Work objects.
                        if (element.element(simpleName) != null) // 列表存在
                        {
                            //属性名称为groups时，解析Group对象；否则解析Work对象
                            if ("groups".equals(simpleName)) {
                                field.set(object,
                                        parseList(element.element(simpleName),
                                                Group.class));
                            } else {
                                field.set(object,
                                        parseList(element.element(simpleName),
                                                Work.class));
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // Reached when the class cannot be instantiated through its no-argument constructor;
            // valid is still false then, so null is returned.
            object = null;
        }
        if (valid) {
            return object;
        }
        return null;
    }

    /**
     * 从Element中所有的节点上解析对象集合
     *
     * @param element 某一根节点
     * @param cls     对象类
     * @return 对象集合
     */
    public static List parseList(Element element, Class cls) {
        // Only direct children are mapped, in document order, each with cls; an element with no
        // children gives an empty list, not null.
        List<Element> list = element.elements();
        List collection = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Object object = parseObject(list.get(i), cls);
            if (object != null) {
                collection.add(object);
            }
        }
        return collection;
    }

    // 外部实体一律解析为空内容
    private static void disableExternalEntities(SAXReader saxReader) {
        // Every external entity, whatever its public or system id, is resolved to an empty stream
        // instead of being read; only the two String-based loaders install this resolver.
        saxReader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
    }

    /**
     * 以list的形式 返回整个xml解析结果
     */
    public static List loadList(Context context, int id, Class cls) {
        // The raw resource is read as UTF-8 and the stream is closed when parsing ends.
        InputStream inputStream = context.getResources().openRawResource(id);
        InputSource in = new InputSource(inputStream);
        // 按UTF-8编码解析
        in.setEncoding("UTF-8");
        SAXReader saxReader = new SAXReader();
        // Stays null when the resource cannot be parsed, so callers must tell a failed load apart
        // from an empty list.
        List collection;
        try {
            org.dom4j.Document document = saxReader.read(in);
            collection = XmlUtil.parseList(document.getRootElement(), cls);
        } catch (Exception e) {
            e.printStackTrace();
            collection = null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return collection;
    }

    /**
     * 以list的形式 返回整个xml解析结果
     */
    public static List loadList(Context context, String xml, Class cls) {
        SAXReader saxReader = new SAXReader();
        disableExternalEntities(saxReader);
        List collection;
        try {
            // The whole XML is read from memory; a malformed string is printed and yields null
            // instead of throwing.
            StringReader stringReader = new StringReader(xml);
            org.dom4j.Document document = saxReader.read(stringReader);
            collection = XmlUtil.parseList(document.getRootElement(), cls);
        } catch (Exception e) {
            e.printStackTrace();
            collection = null;
        }
        return collection;
    }

    /**
     * Same path as the raw-resource loadList, but the root element itself becomes one object
     * through parseObject, which can also return null when no scalar field matched.
     */
    public static Object loadObject(Context context, int id, Class cls) {
        InputStream inputStream = context.getResources().openRawResource(id);
        InputSource in = new InputSource(inputStream);
        // 按UTF-8编码解析
        in.setEncoding("UTF-8");
        SAXReader saxReader = new SAXReader();
        Object object;
        try {
            org.dom4j.Document document = saxReader.read(in);
            object = XmlUtil.parseObject(document.getRootElement(), cls);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * String counterpart of loadObject; a null result means either a parse failure or a root with
     * no readable scalar field.
     */
    public static Object loadObject(Context context, String xml, Class cls) {
        SAXReader saxReader = new SAXReader();
        disableExternalEntities(saxReader);
        Object object;
        try {
            StringReader stringReader = new StringReader(xml);
            org.dom4j.Document document = saxReader.read(stringReader);
            object = XmlUtil.parseObject(document.getRootElement(), cls);
        } catch (Exception e) {
            e.printStackTrace();
            object = null;
        }
        return object;
    }
}
