/*
 * Stores and looks up Category rows through CategoryMapper, with every public method routed to the
 * "ami-bi" data source by its DataSourceName annotation. Most methods hand their argument straight
 * to one mapper call and return its result. save is the exception: it probes the primary key to
 * choose insert or update, and on update it also copies the category's categoryIndex onto every
 * Document row whose categoryId matches. fetchCategoryIndex feeds the index strings the mapper
 * returns for a status into a CategoryIndexWriter and returns what it builds.
 */
package com.norlevio.bi.analysisreports.services.impl;

import com.norlevio.bi.analysisreports.mappers.CategoryMapper;
import com.norlevio.bi.analysisreports.mappers.DocumentMapper;
import com.norlevio.bi.analysisreports.models.Category;
import com.norlevio.bi.analysisreports.models.CategoryExample;
import com.norlevio.bi.analysisreports.models.Document;
import com.norlevio.bi.analysisreports.models.DocumentExample;
import com.norlevio.bi.analysisreports.services.CategoryService;
import com.x3platform.KernelContext;
import com.x3platform.categoryindexes.CategoryIndex;
import com.x3platform.categoryindexes.CategoryIndexWriter;
import com.x3platform.data.DataQuery;
import com.x3platform.data.DataSourceName;
import com.x3platform.util.StringUtil;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

/**
 * 类别
 **/
@Service
@Component("com.norlevio.bi.analysisreports.services.impl.CategoryServiceImpl")
public class CategoryServiceImpl implements CategoryService {

    @Autowired
    protected CategoryMapper mapper;

    @Autowired
    protected DocumentMapper documentMapper;

    /**
     * 保存对象
     *
     * @param entity 实体对象
     * @return 操作结果(0: 表示操作成功, -1: 表示操作不成功)
     */
    @Override
    @DataSourceName("ami-bi")
    public int save(Category entity) {
        int affectedRows = -1;

        String id = entity.getId();

        // 参数验证
        if (StringUtil.isNullOrEmpty(id)) {
            // A null or empty id stops the save before any database access, so callers must assign
            // the id themselves; no id is generated here.
            throw new NullPointerException("必须填写对象标识");
        }

        Date date = new Date();

        // The lookup decides the branch: a missing row is inserted with createdDate set, and an
        // existing one is updated with modifiedDate set, so each save stamps just one of the two
        // dates.
        if (mapper.selectByPrimaryKey(id) == null) {
            entity.setCreatedDate(date);
            affectedRows = mapper.insert(entity);
        } else {
            entity.setModifiedDate(date);

            affectedRows = mapper.updateByPrimaryKey(entity);

            // 自动更新所属该类别的简介信息
            Document record = new Document();
            record.setCategoryIndex(entity.getCategoryIndex());
            DocumentExample example = new DocumentExample();
            example.or().andCategoryIdEqualTo(entity.getId());

            // Only categoryIndex is filled in the fresh record, so the selective update writes
            // that one column on every document with this categoryId and leaves the other columns
            // alone; it runs on each update, even when the index did not change.
            documentMapper.updateByExampleSelective(record, example);
        }

        KernelContext.getLog().debug("save entity id:'" + id + "', affectedRows:" + affectedRows);

        // Returns 0 whenever no exception is thrown, whether or not the insert or update affected
        // any rows; the real count only reaches the debug log above.
        return 0;
    }

    /**
     * 删除对象
     *
     * @param id 标识
     * @return 受影响的行数
     */
    @Override
    @DataSourceName("ami-bi")
    public int delete(String id) {
        int affectedRows = mapper.deleteByPrimaryKey(id);

        KernelContext.getLog().debug("delete entity id:'" + id + "', affectedRows:" + affectedRows);

        return affectedRows;
    }

    /**
     * 根据ID获取对象
     *
     * @param id 标识
     * @return 对象
     */
    @Override
    @DataSourceName("ami-bi")
    public Category findOne(String id) {
        return mapper.selectByPrimaryKey(id);
    }

    /**
     * 根据类别索引获取对象
     *
     * @param categoryIndex 类别索引
     * @return 对象
     */
    @Override
    @DataSourceName("ami-bi")
    public Category findOneByCategoryIndex(String categoryIndex) {
        return mapper.findOneByCategoryIndex(categoryIndex);
    }

    /**
     * 查询所有对象
     *
     * @param query 数据集查询对象
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<Category> findAll(DataQuery query) {
        return mapper.findAll(query.getMap());
    }

    /**
     * 执行查询方法
     *
     * @param example 查询条件
     * @return 数据集
     */
    @Override
    @DataSourceName("ami-bi")
    public List<Category> findAllByExample(CategoryExample example) {
        return mapper.selectByExample(example);
    }

    @Override
    @DataSourceName("ami-bi")
    public List<Category> getDataList(String name, String categoryName, String categoryIndexName) {
        return mapper.getDataList(name, categoryName, categoryIndexName);
    }

    /**
     * 获取类别索引
     *
     * @param status 状态
     * @return 类别索引
     */
    @Override
    @DataSourceName("ami-bi")
    public CategoryIndex fetchCategoryIndex(int status) {
        // 读取 categoryIndex 并写入索引
        List<String> list = mapper.fetchCategoryIndex(status);

        CategoryIndexWriter writer = new CategoryIndexWriter("选择类别");

        // Null or empty strings from the mapper are skipped, so the writer reads only non-empty
        // index values; an empty list reaches write with nothing read.
        for (String item : list) {
            if (!StringUtil.isNullOrEmpty(item)) {
                writer.read(item);
            }
        }

        return writer.write();
    }

    /**
     * 获取全部类别
     **/
    @Override
    @DataSourceName("ami-bi")
    public List<Category> fetchCategory() {
        return mapper.findAllData();
    }


    /**
     * 根据类别索引查找对象
     *
     * @param categoryIndex 类别索引
     * @return 类别列表
     */
    @Override
    @DataSourceName("ami-bi")
    public List<Category> findByCategoryIndex(String categoryIndex) {
        return mapper.findByCategoryIndex(categoryIndex);
    }

}
