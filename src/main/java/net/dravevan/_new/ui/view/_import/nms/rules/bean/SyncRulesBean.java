/*
 * Holds a non-null, immutable set of sync rules, built through a builder. cloneBean copies each
 * rule with that rule's own cloneBean into a new set.
 */
package net.dravevan._new.ui.view._import.nms.rules.bean;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import net.dravevan._new.ui.view._import.nms.Bean;

@Builder
@Value
public class SyncRulesBean implements Bean<SyncRulesBean> {

    private static final long serialVersionUID = 3727298179169888878L;

    @NonNull
    Set<SyncRuleBean> syncRuleBeans;

    public SyncRuleBean getFirstSyncRule() {
        // Throws NoSuchElementException when the set is empty. Which element comes first depends
        // on the set's iteration order; a LinkedHashSet, as cloneBean produces, keeps insertion
        // order.
        return syncRuleBeans.iterator().next();
    }

    @Override
    public SyncRulesBean cloneBean() {
        return SyncRulesBean.builder()
                .syncRuleBeans(syncRuleBeans.stream()
                        .map(SyncRuleBean::cloneBean)
                        .collect(Collectors.toCollection(LinkedHashSet::new)))
                .build();
    }

    @Override
    public boolean isModified(@NonNull SyncRulesBean bean) {
        // Reports a change when the sizes differ or when any rule here is not contained in the
        // other set. For example, {a,b} against {b,a} is unmodified, while {a,b} against {a,c} is
        // modified.
        return this.syncRuleBeans.size() != bean.getSyncRuleBeans().size()
                || syncRuleBeans.stream()
                .anyMatch(syncRuleBean -> Boolean.FALSE.equals(bean.getSyncRuleBeans().contains(syncRuleBean)));
    }

    @Override
    public String toString() {
        return "SyncRulesBean{" +
                "syncRuleBeans=" + Arrays.toString(syncRuleBeans.toArray()) +
                '}';
    }
}
