/*
 * Request data variant that carries an authentication token alongside the method, params and id of
 * the base request.
 */
package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import java.util.Map;

import javax.annotation.Nullable;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;

@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public class RequestData62 extends RequestData {

    /**
     * Authentication token sent with the request.
     */
    @NonNull
    private final String auth;

    @Builder(builderMethodName = "builder62")
    public RequestData62(@NonNull String method, @NonNull @Singular Map<String, Object> params, @Nullable Integer id, @NonNull String auth) {
        super(method, params, id);
        this.auth = auth;
    }

    @NonNull
    public String getAuth() {
        return auth;
    }
}
