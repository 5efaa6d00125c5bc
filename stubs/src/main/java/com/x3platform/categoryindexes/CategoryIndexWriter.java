// Stand-in for the x3platform host API (CategoryIndexWriter), written from this project's callers.
package com.x3platform.categoryindexes;

/**
 * 由以 "\" 分隔的类别路径 (如 "A\B\C") 构建类别索引树。
 */
public class CategoryIndexWriter {

    private final CategoryIndex root;

    /**
     * @param rootText 根节点的显示文本
     */
    public CategoryIndexWriter(String rootText) {
        root = new CategoryIndex(rootText, CategoryIndex.VALUE_PREFIX, null);
    }

    /**
     * 读入一条类别路径，逐级合并到树中 (空的级别略过)
     */
    public void read(String categoryIndex) {
        CategoryIndex node = root;
        for (String name : categoryIndex.split("\\\\")) {
            if (!name.isEmpty()) {
                node = node.child(name);
            }
        }
    }

    /**
     * 返回树的根节点
     */
    public CategoryIndex write() {
        return root;
    }
}
