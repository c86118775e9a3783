-- The tables of the entities in net.dravevan.data.schema, as Hibernate maps them with
-- net.dravevan.data.database.config.PostgreSQL5CustomDialect.

    create table account_to_tag (
       id  bigserial not null,
        create_time int8 not null,
        account_id int8 not null,
        tag_id int8 not null,
        primary key (id)
    );

    create table accounting (
       id  bigserial not null,
        create_time int8 not null,
        auth_by varchar(255) not null,
        session_duration int8,
        session_end int8,
        session_id varchar(255) not null,
        session_start int8 not null,
        username varchar(255) not null,
        primary key (id)
    );

    create table api_token (
       id  bigserial not null,
        create_time int8 not null,
        allow_access_to_credentials boolean,
        description varchar(255),
        secret varchar(255) not null,
        token varchar(255) not null,
        uuid varchar(255) not null,
        primary key (id)
    );

    create table "backup" (
       id  bigserial not null,
        create_time int8 not null,
        device_backup oid not null,
        last_valid_time int8,
        type varchar(255) not null,
        device_id int8 not null,
        primary key (id)
    );

    create table backup_filter (
       id  bigserial not null,
        create_time int8 not null,
        applied_to varchar(255) not null,
        filter_condition varchar(255) not null,
        filter_name varchar(128) not null,
        filter_text varchar(1024) not null,
        filter_type varchar(255) not null,
        primary key (id)
    );

    create table backup_filter_device_type (
       backup_filter_id int8 not null,
        device_type varchar(255) not null,
        primary key (backup_filter_id, device_type)
    );

    create table backup_filter_tag (
       backup_filter_id int8 not null,
        tag_id int8 not null,
        primary key (backup_filter_id, tag_id)
    );

    create table backups_retention (
       id  bigserial not null,
        create_time int8 not null,
        enabled boolean,
        policy varchar(33) not null,
        retention_value int4,
        opt_lock int4,
        primary key (id)
    );

    create table cli_mode_change_password (
       id  bigserial not null,
        create_time int8 not null,
        description varchar(255),
        secured boolean not null,
        password varchar(389) not null,
        uuid varchar(36) not null,
        primary key (id)
    );

    create table comment (
       id  bigserial not null,
        create_time int8 not null,
        text varchar(512) not null,
        account_id int8,
        acc_to_tag_id int8,
        "backup_id" int8,
        connector_config_group_id int8,
        device_id int8,
        deviceCredential_id int8,
        enable_password_id int8,
        owner_id int8,
        schedule_id int8,
        tag_id int8,
        token_id int8,
        zone_id int8,
        primary key (id)
    );

    create table connector_config (
       id  bigserial not null,
        create_time int8 not null,
        enabled boolean not null,
        type varchar(8) not null,
        connector_config_group_id int8 not null,
        primary key (id)
    );

    create table connector_config_group (
       id  bigserial not null,
        create_time int8 not null,
        description varchar(255),
        name varchar(255) not null,
        tag_id int8,
        primary key (id)
    );

    create table connector_config_to_port (
       connector_config_id int8 not null,
        port_id int8 not null,
        primary key (connector_config_id, port_id)
    );

    create table device (
       id  bigserial not null,
        create_time int8 not null,
        address varchar(255) not null,
        description varchar(255),
        device_state varchar(32) not null,
        has_configure_mode boolean,
        has_enable_mode boolean,
        last_job_status varchar(255) not null,
        managed boolean not null,
        model varchar(255),
        remote_uuid varchar(255),
        track_default_schedule boolean not null,
        type varchar(255) not null,
        uuid varchar(255) not null,
        vendor varchar(255) not null,
        zone_number varchar(255),
        bound_configure_password_id int8,
        bound_device_credential_id int8,
        bound_enable_password_id int8,
        group_id int8 not null,
        owner_id int8,
        schedule_id int8,
        zone_id int8 not null,
        primary key (id)
    );

    create table device_connection (
       id  bigserial not null,
        create_time int8 not null,
        configure_mode_auth_method varchar(255),
        enable_mode_auth_method varchar(255),
        configure_password_id int8,
        connector_config_id int8 not null,
        device_id int8 not null,
        device_credential_id int8 not null,
        enable_password_id int8,
        group_id int8 not null,
        port_id int8 not null,
        primary key (id)
    );

    create table device_credential (
       id  bigserial not null,
        create_time int8 not null,
        description varchar(255),
        secured boolean not null,
        password varchar(389),
        ssh_key varchar(10240),
        credentials_type varchar(32),
        username varchar(64) not null,
        uuid varchar(36),
        primary key (id)
    );

    create table device_credential_usage (
       id  bigserial not null,
        create_time int8 not null,
        connector_config_id int8 not null,
        device_id int8 not null,
        device_credential_id int8 not null,
        primary key (id)
    );

    create table device_history_job (
       id  bigserial not null,
        create_time int8 not null,
        error_log varchar(10000),
        info varchar(255) not null,
        job_type varchar(16) not null,
        successful boolean not null,
        device_id int8 not null,
        group_id int8 not null,
        primary key (id)
    );

    create table device_variables (
       id  bigserial not null,
        create_time int8 not null,
        device_id int8 not null,
        variable_key VARCHAR(255) not null,
        variable_value VARCHAR(4096) not null,
        primary key (id)
    );

    create table email_config (
       id  bigserial not null,
        create_time int8 not null,
        auth_enabled boolean not null,
        enabled boolean not null,
        mail_from varchar(255),
        mail_to varchar(255),
        smtp_password varchar(255),
        smtp_port int4,
        smtp_server varchar(255),
        smtp_username varchar(255),
        use_tls boolean,
        primary key (id)
    );

    create table history_import_job (
       id  bigserial not null,
        create_time int8 not null,
        already_present_count int4,
        create_device_rejected_count int4,
        created_device_count int4,
        deleted_count int4,
        error varchar(255),
        imported_count int4,
        importer_source varchar(255) not null,
        importer_type varchar(32) not null,
        invalid_address_count int4,
        update_device_rejected_count int4 not null,
        updated_device_count int4 not null,
        primary key (id)
    );

    create table history_jobs_retention (
       id  bigserial not null,
        create_time int8 not null,
        enabled boolean,
        policy varchar(33) not null,
        retention_value int4,
        opt_lock int4,
        primary key (id)
    );

    create table ldap_config (
       id  bigserial not null,
        create_time int8 not null,
        access_password varchar(389),
        access_user varchar(255),
        base_dn varchar(255),
        enabled boolean not null,
        filter varchar(255),
        port int4,
        security varchar(16) not null,
        server_address varchar(255),
        skip_cert_check boolean not null,
        user_identifier varchar(255),
        primary key (id)
    );

    create table migration (
       id  bigserial not null,
        create_time int8 not null,
        completed boolean not null,
        migration_id varchar(255) not null,
        primary key (id)
    );

    create table network_scan_config (
       id  bigserial not null,
        create_time int8 not null,
        add_discovered_devices boolean,
        description varchar(64),
        last_scan_timestamp int8,
        name varchar(32) not null,
        subnets oid not null,
        track_default_schedule boolean,
        group_id int8 not null,
        schedule_id int8,
        primary key (id)
    );

    create table netxms_proxy_data (
       id  bigserial not null,
        create_time int8 not null,
        address varchar(255),
        password varchar(389),
        port int4,
        tcp_proxy_node_id int8,
        username varchar(255),
        primary key (id)
    );

    create table nms_advanced_settings (
       id  bigserial not null,
        create_time int8 not null,
        zabbix_address_priority varchar(16),
        zabbix_description_priority varchar(32),
        primary key (id)
    );

    create table nms_connection_details (
       id  bigserial not null,
        create_time int8 not null,
        address varchar(255),
        port int4,
        skip_cert_check boolean,
        primary key (id)
    );

    create table nms_credentials (
       id  bigserial not null,
        create_time int8 not null,
        password varchar(389),
        token varchar(389),
        username varchar(255),
        primary key (id)
    );

    create table notification_config (
       id  bigserial not null,
        create_time int8 not null,
        diff_context_size int4,
        failed_devices_list boolean not null,
        filtered_devices_list boolean not null,
        fqdn_in_notification_text boolean not null,
        fqdn_in_notification_title boolean not null,
        notify_on_changed_backups boolean not null,
        notify_on_failed_backups boolean not null,
        notify_on_failed_discoveries boolean not null,
        notify_on_failed_import boolean not null,
        notify_on_failed_user_login boolean not null,
        notify_on_push_history_job_created boolean not null,
        notify_on_scan_history_job_created boolean not null,
        notify_on_successful_backups boolean not null,
        notify_on_successful_discoveries boolean not null,
        notify_on_successful_import boolean not null,
        notify_on_successful_user_login boolean not null,
        notify_on_user_logout boolean not null,
        notify_on_zone_invalid boolean not null,
        notify_on_zone_offline boolean not null,
        notify_on_zone_online boolean not null,
        notify_with_configuration_diff boolean not null,
        primary key (id)
    );

    create table output_group_device (
       id  bigserial not null,
        create_time int8 not null,
        address varchar(255) not null,
        description varchar(255),
        managed boolean,
        model varchar(255),
        type varchar(64) not null,
        vendor varchar(32) not null,
        zone_number varchar(16) not null,
        device_id int8,
        interaction_output_group_id int8 not null,
        primary key (id)
    );

    create table patches_applied (
       id  bigserial not null,
        create_time int8 not null,
        backup_duplicity_removal boolean not null,
        backup_line_endings_fix boolean not null,
        trailing_whitespace_removal boolean not null,
        group_id int8 not null,
        primary key (id)
    );

    create table port (
       id  bigserial not null,
        create_time int8 not null,
        port int4 not null,
        primary key (id)
    );

    create table push_advanced_settings (
       id  bigserial not null,
        create_time int8 not null,
        configure_password varchar(255),
        enable_password varchar(255),
        override_credentials boolean,
        override_timeouts boolean,
        password varchar(255),
        prompt_matching_mode varchar(16),
        timeout int4,
        username varchar(255),
        push_preset_id int8,
        primary key (id)
    );

    create table push_history_job (
       id  bigserial not null,
        create_time int8 not null,
        description varchar(255),
        name varchar(255) not null,
        canceled boolean not null,
        executor varchar(255) not null,
        ip_address varchar(255),
        result oid not null,
        primary key (id)
    );

    create table push_output_group (
       id  bigserial not null,
        create_time int8 not null,
        error varchar(64),
        name varchar(255) not null,
        output oid,
        interaction_config_id int8 not null,
        primary key (id)
    );

    create table push_preset (
       id  bigserial not null,
        create_time int8 not null,
        commands oid not null,
        description varchar(64),
        finish_time int8,
        last_time_execution int8,
        name varchar(36) not null,
        regular boolean not null,
        require_configure_mode boolean,
        require_enable_mode boolean,
        start_time int8 not null,
        track_default_schedule boolean,
        uuid varchar(36) not null,
        group_id int8 not null,
        schedule_id int8,
        primary key (id)
    );

    create table push_preset_to_device (
       push_preset_id int8 not null,
        device_id int8 not null,
        primary key (push_preset_id, device_id)
    );

    create table push_preset_to_tag (
       push_preset_id int8 not null,
        tag_id int8 not null,
        primary key (push_preset_id, tag_id)
    );

    create table push_retention (
       id  bigserial not null,
        create_time int8 not null,
        enabled boolean,
        policy varchar(33) not null,
        retention_value int4,
        opt_lock int4,
        primary key (id)
    );

    create table pushover_config (
       id  bigserial not null,
        create_time int8 not null,
        enabled boolean not null,
        pushover_delivery_key varchar(255),
        primary key (id)
    );

    create table radius_config (
       id  bigserial not null,
        create_time int8 not null,
        acct_port int4,
        auth_port int4,
        auth_protocol varchar(255) not null,
        enabled boolean not null,
        server_address varchar(255),
        shared_secret varchar(255),
        group_id int8 not null,
        primary key (id)
    );

    create table remote_core_data (
       id  bigserial not null,
        create_time int8 not null,
        access_key varchar(512),
        core_id varchar(128),
        primary key (id)
    );

    create table scan_address_result (
       id  bigserial not null,
        create_time int8 not null,
        address varchar(255) not null,
        ping_available boolean,
        reverse_dns varchar(255),
        ssh_available boolean,
        telnet_available boolean,
        scan_config_id int8 not null,
        primary key (id)
    );

    create table scan_history_job (
       id  bigserial not null,
        create_time int8 not null,
        description varchar(255),
        name varchar(255) not null,
        canceled boolean not null,
        executor varchar(255) not null,
        ip_address varchar(255),
        result varchar(10000) not null,
        primary key (id)
    );

    create table schedule (
       id  bigserial not null,
        create_time int8 not null,
        cron_expression varchar(255) not null,
        is_default boolean not null,
        name varchar(255) not null,
        group_id int8 not null,
        primary key (id)
    );

    create table slack_config (
       id  bigserial not null,
        create_time int8 not null,
        app_token varchar(389),
        channel_id varchar(64),
        enabled boolean not null,
        primary key (id)
    );

    create table sync_preset (
       id  bigserial not null,
        create_time int8 not null,
        importer_type varchar(32) not null,
        last_sync_time int8,
        track_default_schedule boolean,
        opt_lock int4,
        advance_settings_id int8,
        connection_details_id int8,
        credentials_id int8 not null,
        schedule_id int8,
        primary key (id)
    );

    create table sync_rule (
       id  bigserial not null,
        create_time int8 not null,
        sync_from varchar(255),
        to_zone int8 not null,
        sync_preset_id int8 not null,
        primary key (id)
    );

    create table system_account (
       id  bigserial not null,
        create_time int8 not null,
        auth_type varchar(6) not null,
        password varchar(256),
        password_length varchar(50),
        password_migrated boolean,
        role varchar(16) not null,
        theme varchar(50),
        username varchar(255) not null,
        group_id int8 not null,
        primary key (id)
    );

    create table system_settings (
       id  bigserial not null,
        create_time int8 not null,
        baos boolean not null,
        bwa boolean not null,
        iddup varchar(8) not null,
        dcs boolean,
        doac boolean not null,
        dudos boolean not null,
        dudwcc boolean not null,
        dudwca boolean not null,
        dwa boolean not null,
        prefer_ipv6 boolean not null,
        dawcc boolean not null,
        dawdcr boolean not null,
        ssdp varchar(24) not null,
        group_id int8 not null,
        primary key (id)
    );

    create table tag (
       id  bigserial not null,
        create_time int8 not null,
        name varchar(32) not null,
        ssdp varchar(255) not null,
        uuid varchar(36) not null,
        primary key (id)
    );

    create table tag_device (
       device_id int8 not null,
        tag_id int8 not null,
        primary key (tag_id, device_id)
    );

    create table tag_zone (
       tag_id int8 not null,
        zone_id int8 not null,
        primary key (tag_id, zone_id)
    );

    create table the_group (
       id  bigserial not null,
        create_time int8 not null,
        license_key varchar(255) not null,
        primary key (id)
    );

    create table widget_metadata (
       id  bigserial not null,
        create_time int8 not null,
        json_value varchar(1000),
        widget_class_name varchar(255),
        widget_name varchar(255),
        account_id int8,
        primary key (id)
    );

    create table zone (
       id  bigserial not null,
        create_time int8 not null,
        collect_device_output boolean,
        description varchar(128),
        is_default boolean not null,
        log_level varchar(8) not null,
        name varchar(32) not null,
        number varchar(16) not null,
        proxy_type varchar(16) not null,
        uuid varchar(38) not null,
        netxms_proxy_data_id int8,
        remote_core_data_id int8,
        primary key (id)
    );

    alter table if exists accounting 
       add constraint UK_h5dd0baelx6enrsqr4xykow72 unique (session_id);

    alter table if exists cli_mode_change_password 
       add constraint UK_9u9dyklmh9paoisson80iw2f1 unique (uuid);

    alter table if exists migration 
       add constraint UK_1gqbcyl9ucgwmnmup79dyy5kx unique (migration_id);

    alter table if exists patches_applied 
       add constraint UK_i68nl15sn4w2pngyxwrd0qnp5 unique (group_id);

    alter table if exists push_preset 
       add constraint UK_3c38fyw6ty5r5gaiia5lwk2ep unique (uuid);

    alter table if exists remote_core_data 
       add constraint UK_t89cr4mb32d1g2b2ci2j3209u unique (access_key);

    alter table if exists schedule 
       add constraint UK_schedule_cron_expression unique (cron_expression);

    alter table if exists sync_preset 
       add constraint UK_8ujfb5sey7vnh15tn4xb0v7jt unique (credentials_id);

    alter table if exists system_account 
       add constraint UK_1grra4lqs8iomichvxoa2ybt8 unique (username);

    alter table if exists system_settings 
       add constraint UK_32wxva6iudcl6tq376oym5o5i unique (group_id);

    alter table if exists tag 
       add constraint UK_1wdpsed5kna2y38hnbgrnhi5b unique (name);

    alter table if exists tag 
       add constraint UK_ady5cmxwuqihp6h4yphmtu0fp unique (uuid);

    alter table if exists account_to_tag 
       add constraint FKt7b67n7nnipbkgx549uxjst7n 
       foreign key (account_id) 
       references system_account;

    alter table if exists account_to_tag 
       add constraint FKefscrjs349xwg0q9xrcjemkjn 
       foreign key (tag_id) 
       references tag;

    alter table if exists "backup" 
       add constraint FK24bg1kfub07bk7j5x37sen864 
       foreign key (device_id) 
       references device;

    alter table if exists backup_filter_device_type 
       add constraint FKnvqvx7fy4e3oh3jdpxqt7yrv4 
       foreign key (backup_filter_id) 
       references backup_filter;

    alter table if exists backup_filter_tag 
       add constraint FKm6lrij2ejgoco5o945pmlogo9 
       foreign key (tag_id) 
       references tag;

    alter table if exists backup_filter_tag 
       add constraint FKkjnje6mf9mle0jlcd5vysjess 
       foreign key (backup_filter_id) 
       references backup_filter;

    alter table if exists comment 
       add constraint FK37r8jlgx0gn3thk29mfexqsq0 
       foreign key (account_id) 
       references system_account;

    alter table if exists comment 
       add constraint FKbifti4ibm19x0cyg5wk0skym 
       foreign key (acc_to_tag_id) 
       references account_to_tag;

    alter table if exists comment 
       add constraint FKbu81rupswgbhek04ww3fwx6gr 
       foreign key ("backup_id") 
       references "backup";

    alter table if exists comment 
       add constraint FKo6qwk12xhhx9m2f7xcepwrc70 
       foreign key (connector_config_group_id) 
       references connector_config_group;

    alter table if exists comment 
       add constraint FK54dm2rc5loocnr9l5vam4ogt9 
       foreign key (device_id) 
       references device on delete cascade;

    alter table if exists comment 
       add constraint FKtb58b92lmlincy9uon3sh15a6 
       foreign key (deviceCredential_id) 
       references device_credential;

    alter table if exists comment 
       add constraint FK408f31m2lc9kv2wl2nfdb7lb2 
       foreign key (enable_password_id) 
       references cli_mode_change_password;

    alter table if exists comment 
       add constraint FK94qaf2ssvwcb3j37wpo5simx5 
       foreign key (owner_id) 
       references system_account;

    alter table if exists comment 
       add constraint FKsy51iks4dgapu66gfj3mnykch 
       foreign key (schedule_id) 
       references schedule;

    alter table if exists comment 
       add constraint FKqpwixchvek5uia58s0p3cuuf2 
       foreign key (tag_id) 
       references tag;

    alter table if exists comment 
       add constraint FKcjntu08hbvmn5cl4amasdyvkp 
       foreign key (token_id) 
       references api_token;

    alter table if exists comment 
       add constraint FKlggjh4cp5hatp0ofph8ivksa0 
       foreign key (zone_id) 
       references zone;

    alter table if exists connector_config 
       add constraint FKqsc28wibnc2ajdq3hn9p9npvo 
       foreign key (connector_config_group_id) 
       references connector_config_group;

    alter table if exists connector_config_group 
       add constraint FKgyhppuqgi72cv14wmvwludhl4 
       foreign key (tag_id) 
       references tag;

    alter table if exists connector_config_to_port 
       add constraint FKgp0bbvj3r53ncy967ftk6ify0 
       foreign key (port_id) 
       references port;

    alter table if exists connector_config_to_port 
       add constraint FKfq2g8txs2bfqd19g57uifgh31 
       foreign key (connector_config_id) 
       references connector_config;

    alter table if exists device 
       add constraint FKoehf6ro0w5ybrqhyw60yj5hnx 
       foreign key (bound_configure_password_id) 
       references cli_mode_change_password;

    alter table if exists device 
       add constraint FKdbd5eevg1o8esw9x3nbql2qem 
       foreign key (bound_device_credential_id) 
       references device_credential;

    alter table if exists device 
       add constraint FKnn1gsf634q1jn0ft7yngydyfk 
       foreign key (bound_enable_password_id) 
       references cli_mode_change_password;

    alter table if exists device 
       add constraint FKd4qdjxh921xfe51n5car1drgh 
       foreign key (group_id) 
       references the_group;

    alter table if exists device 
       add constraint FK6nxudg5yqw9sg4ess9k6m1p07 
       foreign key (owner_id) 
       references system_account;

    alter table if exists device 
       add constraint FK6ikk07wtyysm81el4mqu3u45r 
       foreign key (schedule_id) 
       references schedule;

    alter table if exists device 
       add constraint FKky9k4vdcog1orsm2rorj6cxql 
       foreign key (zone_id) 
       references zone;

    alter table if exists device_connection 
       add constraint FKs4wnpefd789bi9cixrylye5i3 
       foreign key (configure_password_id) 
       references cli_mode_change_password;

    alter table if exists device_connection 
       add constraint FKk6k4t1xt0uctb91k6hw4t4unw 
       foreign key (connector_config_id) 
       references connector_config;

    alter table if exists device_connection 
       add constraint FKlnnorm4lqy9phqap9s5ljpnys 
       foreign key (device_id) 
       references device;

    alter table if exists device_connection 
       add constraint FK7u0ee3pngs6n63bvvkydr83i8 
       foreign key (device_credential_id) 
       references device_credential;

    alter table if exists device_connection 
       add constraint FKqbfumsmqwaq49oorabnt7fmxd 
       foreign key (enable_password_id) 
       references cli_mode_change_password;

    alter table if exists device_connection 
       add constraint FKo47fjkhpvivo63u5ui3dn9wkg 
       foreign key (group_id) 
       references the_group;

    alter table if exists device_connection 
       add constraint FK1x43dpf64ok9svjtb117j5g0l 
       foreign key (port_id) 
       references port;

    alter table if exists device_credential_usage 
       add constraint FKf02q36jmox9q6whom9jvdxiqa 
       foreign key (connector_config_id) 
       references connector_config;

    alter table if exists device_credential_usage 
       add constraint FKopv922kvtvv6n4giuu3xriviy 
       foreign key (device_id) 
       references device;

    alter table if exists device_credential_usage 
       add constraint FK2c9jb0oax0fcx5ww3umu3o5ut 
       foreign key (device_credential_id) 
       references device_credential;

    alter table if exists device_history_job 
       add constraint FKa0gw8nwlmdv7e4c6ooguf3u0d 
       foreign key (device_id) 
       references device;

    alter table if exists device_history_job 
       add constraint FKa0cc8fsegpohq99l8eftq00ic 
       foreign key (group_id) 
       references the_group;

    alter table if exists device_variables 
       add constraint FKq3je728fubghf5wtta0q74p8l 
       foreign key (device_id) 
       references device;

    alter table if exists network_scan_config 
       add constraint FKqturmc630w9800919fv94ovn3 
       foreign key (group_id) 
       references the_group;

    alter table if exists network_scan_config 
       add constraint FKi1npwaktmowxs19uebwi7tiqo 
       foreign key (schedule_id) 
       references schedule;

    alter table if exists output_group_device 
       add constraint FK4iuehepiqxunsvl8wnljlml8d 
       foreign key (device_id) 
       references device;

    alter table if exists output_group_device 
       add constraint FKh51qt4efw1vag0bfp5qmdamyi 
       foreign key (interaction_output_group_id) 
       references push_output_group;

    alter table if exists patches_applied 
       add constraint FK154w96tuj654eecanruwm40p5 
       foreign key (group_id) 
       references the_group;

    alter table if exists push_advanced_settings 
       add constraint fk_push_advanced_settings_to_push_preset 
       foreign key (push_preset_id) 
       references push_preset;

    alter table if exists push_output_group 
       add constraint FKid7gwdyg487htx0q67t5hdn4n 
       foreign key (interaction_config_id) 
       references push_preset;

    alter table if exists push_preset 
       add constraint FKkpmhs8xgpp1wbku0sxpd1hi29 
       foreign key (group_id) 
       references the_group;

    alter table if exists push_preset 
       add constraint FK1s5ynyu3egn9gc7msdjes13y6 
       foreign key (schedule_id) 
       references schedule;

    alter table if exists push_preset_to_device 
       add constraint FKhblmvs1bfc5qh5cb4lyt5gqyk 
       foreign key (device_id) 
       references device;

    alter table if exists push_preset_to_device 
       add constraint FKoyvctrp3i86j2jnifqglfoly7 
       foreign key (push_preset_id) 
       references push_preset;

    alter table if exists push_preset_to_tag 
       add constraint FKb4qsiiirw6xcb0mt3ho5ynowq 
       foreign key (tag_id) 
       references tag;

    alter table if exists push_preset_to_tag 
       add constraint FKs69ysm07b20lgkw0wxmljmwxw 
       foreign key (push_preset_id) 
       references push_preset;

    alter table if exists radius_config 
       add constraint FK8am0g2r2xjucqdn6o9g1ns1wh 
       foreign key (group_id) 
       references the_group;

    alter table if exists scan_address_result 
       add constraint FKdg9lo10crh1y1a2wql3jq2gnx 
       foreign key (scan_config_id) 
       references network_scan_config;

    alter table if exists schedule 
       add constraint FK6mept38fihco5j62bnr198qnj 
       foreign key (group_id) 
       references the_group;

    alter table if exists sync_preset 
       add constraint FKe63ucxybor6d8gnq70sb99jb3 
       foreign key (advance_settings_id) 
       references nms_advanced_settings;

    alter table if exists sync_preset 
       add constraint FKc2g71rcdkfaw806f63c10isjt 
       foreign key (connection_details_id) 
       references nms_connection_details;

    alter table if exists sync_preset 
       add constraint FKvctlbvo24epejkct5nhglgxi 
       foreign key (credentials_id) 
       references nms_credentials;

    alter table if exists sync_preset 
       add constraint FKi6r36fukwwxheqq5x3s5ma0gy 
       foreign key (schedule_id) 
       references schedule;

    alter table if exists sync_rule 
       add constraint FK1a5imut7dbmqrix9p1dce468p 
       foreign key (to_zone) 
       references zone;

    alter table if exists sync_rule 
       add constraint FK27r3qh589c1abffr7cid2q157 
       foreign key (sync_preset_id) 
       references sync_preset;

    alter table if exists system_account 
       add constraint FKru650phjmelmtpkdqr7dlc75o 
       foreign key (group_id) 
       references the_group;

    alter table if exists system_settings 
       add constraint FK4r7tnwpsor5coqr15ar9u4v4e 
       foreign key (group_id) 
       references the_group;

    alter table if exists tag_device 
       add constraint FKphl4mo6w0cqftb33sixovrrop 
       foreign key (device_id) 
       references device;

    alter table if exists tag_device 
       add constraint FKdm12152x6rfy4a74ygkdeer0t 
       foreign key (tag_id) 
       references tag;

    alter table if exists tag_zone 
       add constraint FKbaa14vsf8y6bxiv1xsuhcg73i 
       foreign key (zone_id) 
       references zone on delete cascade;

    alter table if exists tag_zone 
       add constraint FKbso45jx8totmi2ckijwwwbn71 
       foreign key (tag_id) 
       references tag;

    alter table if exists widget_metadata 
       add constraint FK7l48ymu187adye6xnx9fbwy1x 
       foreign key (account_id) 
       references system_account;

    alter table if exists zone 
       add constraint FK61s2qqkkk59poyg78q8o16tjw 
       foreign key (netxms_proxy_data_id) 
       references netxms_proxy_data;

    alter table if exists zone 
       add constraint FKkon5h82jcnmomfx2g6w9xf7lo 
       foreign key (remote_core_data_id) 
       references remote_core_data;
