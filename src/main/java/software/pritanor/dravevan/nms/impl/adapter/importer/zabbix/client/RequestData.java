package software.pritanor.dravevan.nms.impl.adapter.importer.zabbix.client;

import java.util.Map;

import javax.annotation.Nullable;

import io.github.hengyunabc.zabbix.api.Request;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;
import lombok.ToString;

/**
 * JSON-RPC request to the Zabbix API, on the zabbix-api library's request; the jsonrpc version
 * comes from there. Without an id the request gets id 1, since Zabbix answers only requests that
 * carry one.
 */
@ToString(callSuper = true)
public class RequestData extends Request {

    @Builder
    public RequestData(@NonNull String method, @NonNull @Singular Map<String, Object> params, @Nullable Integer id) {
        setMethod(method);
        setParams(params);
        setId(id == null ? 1 : id);
    }
}
