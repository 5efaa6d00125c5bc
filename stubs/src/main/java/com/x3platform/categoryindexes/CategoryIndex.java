// Stand-in for the x3platform host API (CategoryIndex), written from this project's callers.
package com.x3platform.categoryindexes;

import java.util.ArrayList;
import java.util.List;

/**
 * 类别索引树的节点。节点值为 "node_" 加上路径，路径各级之间用 "_" 连接 (如 node_A_B 对应类别 A\B)；
 * 根节点的值为 "node_"。
 */
public class CategoryIndex {

    /**
     * 节点值的前缀 (5 个字符)
     */
    static final String VALUE_PREFIX = "node_";

    private final String text;

    private final String value;

    private final CategoryIndex parent;

    private final List<CategoryIndex> childNodes = new ArrayList<>();

    CategoryIndex(String text, String value, CategoryIndex parent) {
        this.text = text;
        this.value = value;
        this.parent = parent;
    }

    /**
     * 显示文本 (本级名称)
     */
    public String getText() {
        return text;
    }

    /**
     * 节点值
     */
    public String getValue() {
        return value;
    }

    /**
     * 上级节点 (根节点为 null)
     */
    public CategoryIndex getParent() {
        return parent;
    }

    /**
     * 下级节点 (按读入顺序)
     */
    public List<CategoryIndex> getChildNodes() {
        return childNodes;
    }

    /**
     * 是否有下级节点
     */
    public boolean getHasChildren() {
        return !childNodes.isEmpty();
    }

    /**
     * 查找或添加名为 name 的下级节点
     */
    CategoryIndex child(String name) {
        for (CategoryIndex item : childNodes) {
            if (item.text.equals(name)) {
                return item;
            }
        }
        String childValue = parent == null ? VALUE_PREFIX + name : value + "_" + name;
        CategoryIndex item = new CategoryIndex(name, childValue, this);
        childNodes.add(item);
        return item;
    }
}
