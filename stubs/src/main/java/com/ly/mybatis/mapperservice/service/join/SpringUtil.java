/*
 * Stand-in for the maker's MyBatis-Plus extension (com.ly.mybatis.mapperservice), which cannot be had:
 * written from this module's callers only. Holds the application context, saves forms through their
 * entities and the @Interceptor beans' postInsertOrUpdate* methods, and reads entities into the VOs that
 * the beans' inject* methods fill; the storage work is handed on to MyBatis-Plus.
 */
package com.ly.mybatis.mapperservice.service.join;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.core.toolkit.LambdaUtils;
import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.toolkit.Db;
import com.baomidou.mybatisplus.extension.toolkit.SqlHelper;
import com.ly.mybatis.mapperservice.annotation.Interceptor;
import com.ly.mybatis.mapperservice.model.Result;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.ibatis.reflection.property.PropertyNamer;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

public class SpringUtil implements ApplicationContextAware {
    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    public static <T> Map<String, T> getBeansOfType(Class<T> type) {
        return context.getBeansOfType(type);
    }

    /**
     * Saves the form as the entity of the same stem (XxxForm as XxxEntity), gives the form the id of an
     * inserted row, then runs the hooks.
     */
    @SuppressWarnings("unchecked")
    public static <E> Result<E> insertOrUpdateForm(Object form) {
        String name = form.getClass().getSimpleName().replaceAll("Form$", "Entity");
        Class<E> entityClass = (Class<E>) TableInfoHelper.getTableInfos().stream().map(TableInfo::getEntityType)
                .filter(type -> type.getSimpleName().equals(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("No entity for " + form.getClass().getName()));
        E entity = BeanUtil.copyProperties(form, entityClass);
        TableInfo table = TableInfoHelper.getTableInfo(entityClass);
        Object id = table.getPropertyValue(entity, table.getKeyProperty());
        boolean insert = StringUtils.checkValNull(id) || select(entityClass, table.getKeyColumn(), List.of(id)).isEmpty();
        if (insert) {
            SqlHelper.execute(entityClass, mapper -> mapper.insert(entity));
            BeanUtil.setFieldValue(form, table.getKeyProperty(), table.getPropertyValue(entity, table.getKeyProperty()));
        } else if (table.getFieldList().stream().anyMatch(field -> table.getPropertyValue(entity, field.getProperty()) != null)) {
            SqlHelper.execute(entityClass, mapper -> mapper.updateById(entity));
        }
        interceptors().filter(bean -> interceptor(bean).value() == entityClass && (insert ? interceptor(bean).insert() : interceptor(bean).update()))
                .forEach(bean -> Arrays.stream(bean.getClass().getMethods())
                        .filter(method -> method.getName().startsWith("postInsertOrUpdate") && method.getParameterCount() == 2)
                        .forEach(method -> invoke(bean, method, form, entity)));
        return new Result<>(entity);
    }

    public static boolean saveOrUpdateFormBatch(Collection<?> forms, int size) {
        forms.forEach(SpringUtil::insertOrUpdateForm);
        return true;
    }

    public static <E> boolean saveOrUpdateBatch(Collection<E> entities, int size) {
        return Db.saveOrUpdateBatch(entities, size);
    }

    /**
     * @return true once the delete has run, whether or not a row matched
     */
    public static <E> boolean delete(Class<E> entityClass, Wrapper<E> wrapper) {
        SqlHelper.execute(entityClass, mapper -> mapper.delete(wrapper));
        return true;
    }

    /**
     * @return the row by id, as the VO of its inject interceptor when it has one; empty when no row
     */
    @SuppressWarnings("unchecked")
    public static <T> Result<T> detail(Class<?> entityClass, Serializable id) {
        List<?> rows = select(entityClass, TableInfoHelper.getTableInfo(entityClass).getKeyColumn(), Collections.singletonList(id));
        return new Result<>(rows.isEmpty() ? null : (T) inject(entityClass, rows).get(0));
    }

    /**
     * Rows of an entity, or of the entity behind a VO (then injected), whose property {@code on} is among the values.
     */
    static List<Object> list(Class<?> type, SFunction<?, ?> on, Collection<?> values) {
        Object injector = interceptors().filter(bean -> interceptor(bean).inject() && voType(bean) == type).findFirst().orElse(null);
        Class<?> entityClass = injector == null ? type : interceptor(injector).value();
        String property = PropertyNamer.methodToProperty(LambdaUtils.extract(on).getImplMethodName());
        List<?> rows = select(entityClass, LambdaUtils.getColumnMap(entityClass).get(LambdaUtils.formatKey(property)).getColumn(), values);
        return injector == null ? new ArrayList<>(rows) : inject(entityClass, rows);
    }

    private static <E> List<E> select(Class<E> entityClass, String column, Collection<?> values) {
        return SqlHelper.execute(entityClass, mapper -> mapper.selectList(new QueryWrapper<E>().in(column, values)));
    }

    private static List<Object> inject(Class<?> entityClass, List<?> rows) {
        Object injector = interceptors().filter(bean -> interceptor(bean).inject() && interceptor(bean).value() == entityClass).findFirst().orElse(null);
        if (injector == null) {
            return new ArrayList<>(rows);
        }
        Class<?> voType = voType(injector);
        List<Object> vos = rows.stream().map(row -> BeanUtil.copyProperties(row, voType)).collect(Collectors.toList());
        List<String> order = Arrays.asList(interceptor(injector).injectOrder());
        injectMethods(injector).sorted(Comparator.comparingInt(method -> order.contains(method.getName()) ? order.indexOf(method.getName()) : order.size()))
                .forEach(method -> invoke(injector, method, vos));
        return vos;
    }

    private static Stream<Method> injectMethods(Object bean) {
        return Arrays.stream(bean.getClass().getMethods()).filter(method -> method.getName().startsWith("inject") && method.getParameterCount() == 1);
    }

    private static Class<?> voType(Object bean) {
        return injectMethods(bean).map(method -> (Class<?>) ((ParameterizedType) method.getGenericParameterTypes()[0]).getActualTypeArguments()[0])
                .findFirst().orElse(null);
    }

    private static Stream<Object> interceptors() {
        List<Object> beans = new ArrayList<>(context.getBeansWithAnnotation(Interceptor.class).values());
        AnnotationAwareOrderComparator.sort(beans);
        return beans.stream();
    }

    private static Interceptor interceptor(Object bean) {
        return bean.getClass().getAnnotation(Interceptor.class);
    }

    private static void invoke(Object bean, Method method, Object... args) {
        try {
            method.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(e.getCause());
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
