/*
 * Saves category records by primary key, deletes one or more comma-separated ids only when no data
 * source or intelligent-data record refers to any of them, and passes lookups straight to the
 * category mapper. Delete checks every id before it removes any, so a single referenced id leaves
 * all of them in place.
 */
package com.norlevio.bi.dm.services.impl;

import com.norlevio.bi.dm.mappers.CategoryMapper;
import com.norlevio.bi.dm.mappers.DataSourceMapper;
import com.norlevio.bi.dm.mappers.IntelligentDataMapper;
import com.norlevio.bi.dm.models.Category;
import com.norlevio.bi.dm.models.CategoryExample;
import com.norlevio.bi.dm.models.DataSource;
import com.norlevio.bi.dm.models.DataSourceExample;
import com.norlevio.bi.dm.models.IntelligentDataExample;
import com.norlevio.bi.dm.services.CategoryService;
import com.x3platform.data.DataSourceName;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 资源目录 服务实现类
 */
public class CategoryServiceImpl implements CategoryService {

    /**
     * Qualifier 限定描述符,表示可以创建多个相同类型的beans,并且可以在你想要注入的任何地方使用@Autowired和@Qualifier指定使用哪一个bean
     */
    @Autowired
    @Qualifier("com.norlevio.bi.dm.mappers.CategoryMapper")
    private CategoryMapper categoryMapper;

    @Autowired
    private DataSourceMapper dataSourceMapper;

    @Autowired
    private IntelligentDataMapper intelligentDataMapper;

    @Override
    @DataSourceName("ami-bi")
    public int save(Category entity) {
        // An entity whose id matches no row is inserted with that id as given, so the caller
        // supplies the key. The mapper's row count is returned in both cases.
        String id = entity.getId();
        // 检查记录是否存在
        Category category = categoryMapper.selectByPrimaryKey(id);

        if (category == null) { // 说明不存在这条记录
            return categoryMapper.insert(entity);
        }

        return categoryMapper.updateByPrimaryKey(entity);
    }

    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        // Ids arrive as one comma-separated string: "a,b" gives two ids, and a string with no
        // comma is a single id.
        String[] arrId = id.split(",");
        for (String categoryId : arrId) {
            //判断是否被引用
            //数据管理
            DataSourceExample exampleD = new DataSourceExample();
            DataSourceExample.Criteria criteriaD = exampleD.createCriteria();
            criteriaD.andCategoryIdEqualTo(categoryId);
            List<DataSource> listData = dataSourceMapper.selectByExample(exampleD);
            // Returns -1 as soon as any id is still referenced. Nothing has been deleted at that
            // point, because removal happens only in the second loop.
            if (listData.size() > 0) {
                return -1;
            }
            //自助报表
            IntelligentDataExample exampleI = new IntelligentDataExample();
            IntelligentDataExample.Criteria criteriaI = exampleI.createCriteria();
            criteriaI.andCategoryIdEqualTo(categoryId);
            if (intelligentDataMapper.selectByExample(exampleI).size() > 0) {
                return -1;
            }
        }
        // Reached only when every id passed both checks. The delete counts are ignored, and 1 is
        // returned even if an id matched no row.
        for (String categoryId : arrId) {
            categoryMapper.deleteByPrimaryKey(categoryId);
        }
        return 1;
    }

    @Override
    @DataSourceName("ami-bi")
    public Category findOne(String id) {
        return categoryMapper.selectByPrimaryKey(id);
    }

    @Override
    @DataSourceName("ami-bi")
    public List<Category> findAll(CategoryExample entity) {
        return categoryMapper.selectByExample(entity);
    }

}
