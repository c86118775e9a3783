/*
 * Adapts the default push-preset repository to MySQL by overriding only the search condition,
 * which matches search text case-insensitively against the uuid, the commands and the creation
 * time.
 */
package net.dravevan.data.repository.job.push.preset;

import com.querydsl.core.types.dsl.BooleanExpression;
import com.querydsl.core.types.dsl.Expressions;

import java.util.Date;
import java.util.Objects;

import net.dravevan.data.schema.job.push.QPushPresetEntity;

import org.springframework.stereotype.Repository;

@Repository
public class PushPresetRepositoryMysqlImpl extends PushPresetRepositoryDefaultImpl {

    @Override
    protected BooleanExpression getCustomSearchCondition(final QPushPresetEntity pushPreset, final String searchText) {

        // from_unixtime reads createTime as seconds since the epoch and stringValue turns the
        // result into text that can be searched; null or empty text falls through to a constant
        // false condition.
        if (Objects.nonNull(searchText) && !searchText.isEmpty()) {
            return Expressions.anyOf(
                    pushPreset.uuid.containsIgnoreCase(searchText),
                    pushPreset.commands.containsIgnoreCase(searchText),
                    Expressions.dateTemplate(Date.class, "from_unixtime({0})", pushPreset.createTime).stringValue().containsIgnoreCase(searchText)
            );
        }

        return Expressions.asBoolean(false);
    }
}
