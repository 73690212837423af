/*
 * Stand-in for the maker's MyBatis-Plus extension (com.ly.mybatis.mapperservice), which cannot be had:
 * written from this module's callers only. Joins rows to a collection of objects: for each object the
 * values of key (or the collection that map returns) are matched against the joined rows' on property,
 * loaded with one "in" query through SpringUtil; sub() joins again from the rows just joined.
 */
package com.ly.mybatis.mapperservice.service.join;

import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collectors;

@SuppressWarnings("unchecked")
public class Inject<T> {
    private final List<Join<?, ?>> joins = new ArrayList<>();
    private BiConsumer<T, List<Object>> setter;

    public Inject<T> from(Class<T> type) {
        return this;
    }

    public <J> Join<T, J> join(Class<J> type) {
        return add(type);
    }

    private <S, J> Join<S, J> add(Class<J> type) {
        Join<S, J> join = new Join<>(type);
        joins.add(join);
        return join;
    }

    public void process(Collection<T> objects) {
        List<T> roots = new ArrayList<>(objects);
        List<List<Object>> matched = roots.stream().map(root -> List.<Object>of(root)).collect(Collectors.toList());
        for (Join<?, ?> join : joins) {
            matched = join.match(matched);
        }
        for (int i = 0; i < roots.size(); i++) {
            setter.accept(roots.get(i), matched.get(i));
        }
    }

    public class Join<S, J> {
        private final Class<J> type;
        private Function<S, ?> key;
        private Function<S, ? extends Collection<?>> map;
        private SFunction<J, ?> on;

        private Join(Class<J> type) {
            this.type = type;
        }

        public Join<S, J> key(Function<S, ?> key) {
            this.key = key;
            return this;
        }

        public Join<S, J> map(Function<S, ? extends Collection<?>> map) {
            this.map = map;
            return this;
        }

        public Join<S, J> on(SFunction<J, ?> on) {
            this.on = on;
            return this;
        }

        public Sub<J> sub() {
            return new Sub<>();
        }

        /**
         * Gives each object its first matched row; an object without a match is left as it is.
         */
        public void set(BiConsumer<T, J> set) {
            setter = (root, rows) -> {
                if (!rows.isEmpty()) {
                    set.accept(root, (J) rows.get(0));
                }
            };
        }

        /**
         * Gives each object all its matched rows, an empty list when none.
         */
        public void setCollection(BiConsumer<T, List<J>> set) {
            setter = (root, rows) -> set.accept(root, (List<J>) (List<?>) rows);
        }

        private Collection<?> values(Object source) {
            return map != null ? map.apply((S) source) : Collections.singleton(key.apply((S) source));
        }

        private List<List<Object>> match(List<List<Object>> sources) {
            Set<Object> all = sources.stream().flatMap(List::stream).flatMap(source -> values(source).stream())
                    .filter(Objects::nonNull).collect(Collectors.toSet());
            List<Object> rows = all.isEmpty() ? List.of() : SpringUtil.list(type, on, all);
            return sources.stream().map(list -> {
                Set<Object> wanted = list.stream().flatMap(source -> values(source).stream()).collect(Collectors.toSet());
                return rows.stream().filter(row -> wanted.contains(on.apply((J) row))).collect(Collectors.toList());
            }).collect(Collectors.toList());
        }
    }

    public class Sub<S> {
        public <J> Join<S, J> join(Class<J> type) {
            return add(type);
        }
    }
}
