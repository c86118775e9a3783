-- The tables of the entities in net.dravevan.data.schema, as Hibernate maps them with
-- net.dravevan.data.database.config.MySQL5CustomDialect.

    create table account_to_tag (
       id bigint not null auto_increment,
        create_time bigint not null,
        account_id bigint not null,
        tag_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table accounting (
       id bigint not null auto_increment,
        create_time bigint not null,
        auth_by varchar(255) not null,
        session_duration bigint,
        session_end bigint,
        session_id varchar(255) not null,
        session_start bigint not null,
        username varchar(255) not null,
        primary key (id)
    ) engine=InnoDB;

    create table api_token (
       id bigint not null auto_increment,
        create_time bigint not null,
        allow_access_to_credentials bit,
        description varchar(255),
        secret varchar(255) not null,
        token varchar(255) not null,
        uuid varchar(255) not null,
        primary key (id)
    ) engine=InnoDB;

    create table `backup` (
       id bigint not null auto_increment,
        create_time bigint not null,
        device_backup longblob not null,
        last_valid_time bigint,
        type varchar(255) not null,
        device_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table backup_filter (
       id bigint not null auto_increment,
        create_time bigint not null,
        applied_to varchar(255) not null,
        filter_condition varchar(255) not null,
        filter_name varchar(128) not null,
        filter_text varchar(1024) not null,
        filter_type varchar(255) not null,
        primary key (id)
    ) engine=InnoDB;

    create table backup_filter_device_type (
       backup_filter_id bigint not null,
        device_type varchar(255) not null,
        primary key (backup_filter_id, device_type)
    ) engine=InnoDB;

    create table backup_filter_tag (
       backup_filter_id bigint not null,
        tag_id bigint not null,
        primary key (backup_filter_id, tag_id)
    ) engine=InnoDB;

    create table backups_retention (
       id bigint not null auto_increment,
        create_time bigint not null,
        enabled bit,
        policy varchar(33) not null,
        retention_value integer,
        opt_lock integer,
        primary key (id)
    ) engine=InnoDB;

    create table cli_mode_change_password (
       id bigint not null auto_increment,
        create_time bigint not null,
        description varchar(255),
        secured bit not null,
        password varchar(389) not null,
        uuid varchar(36) not null,
        primary key (id)
    ) engine=InnoDB;

    create table comment (
       id bigint not null auto_increment,
        create_time bigint not null,
        text varchar(512) not null,
        account_id bigint,
        acc_to_tag_id bigint,
        `backup_id` bigint,
        connector_config_group_id bigint,
        device_id bigint,
        deviceCredential_id bigint,
        enable_password_id bigint,
        owner_id bigint,
        schedule_id bigint,
        tag_id bigint,
        token_id bigint,
        zone_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table connector_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        enabled bit not null,
        type varchar(8) not null,
        connector_config_group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table connector_config_group (
       id bigint not null auto_increment,
        create_time bigint not null,
        description varchar(255),
        name varchar(255) not null,
        tag_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table connector_config_to_port (
       connector_config_id bigint not null,
        port_id bigint not null,
        primary key (connector_config_id, port_id)
    ) engine=InnoDB;

    create table device (
       id bigint not null auto_increment,
        create_time bigint not null,
        address varchar(255) not null,
        description varchar(255),
        device_state varchar(32) not null,
        has_configure_mode bit,
        has_enable_mode bit,
        last_job_status varchar(255) not null,
        managed bit not null,
        model varchar(255),
        remote_uuid varchar(255),
        track_default_schedule bit not null,
        type varchar(255) not null,
        uuid varchar(255) not null,
        vendor varchar(255) not null,
        zone_number varchar(255),
        bound_configure_password_id bigint,
        bound_device_credential_id bigint,
        bound_enable_password_id bigint,
        group_id bigint not null,
        owner_id bigint,
        schedule_id bigint,
        zone_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table device_connection (
       id bigint not null auto_increment,
        create_time bigint not null,
        configure_mode_auth_method varchar(255),
        enable_mode_auth_method varchar(255),
        configure_password_id bigint,
        connector_config_id bigint not null,
        device_id bigint not null,
        device_credential_id bigint not null,
        enable_password_id bigint,
        group_id bigint not null,
        port_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table device_credential (
       id bigint not null auto_increment,
        create_time bigint not null,
        description varchar(255),
        secured bit not null,
        password varchar(389),
        ssh_key varchar(10240),
        credentials_type varchar(32),
        username varchar(64) not null,
        uuid varchar(36),
        primary key (id)
    ) engine=InnoDB;

    create table device_credential_usage (
       id bigint not null auto_increment,
        create_time bigint not null,
        connector_config_id bigint not null,
        device_id bigint not null,
        device_credential_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table device_history_job (
       id bigint not null auto_increment,
        create_time bigint not null,
        error_log varchar(10000),
        info varchar(255) not null,
        job_type varchar(16) not null,
        successful bit not null,
        device_id bigint not null,
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table device_variables (
       id bigint not null auto_increment,
        create_time bigint not null,
        device_id bigint not null,
        variable_key VARCHAR(255) not null,
        variable_value VARCHAR(4096) not null,
        primary key (id)
    ) engine=InnoDB;

    create table email_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        auth_enabled bit not null,
        enabled bit not null,
        mail_from varchar(255),
        mail_to varchar(255),
        smtp_password varchar(255),
        smtp_port integer,
        smtp_server varchar(255),
        smtp_username varchar(255),
        use_tls bit,
        primary key (id)
    ) engine=InnoDB;

    create table history_import_job (
       id bigint not null auto_increment,
        create_time bigint not null,
        already_present_count integer,
        create_device_rejected_count integer,
        created_device_count integer,
        deleted_count integer,
        error varchar(255),
        imported_count integer,
        importer_source varchar(255) not null,
        importer_type varchar(32) not null,
        invalid_address_count integer,
        update_device_rejected_count integer not null,
        updated_device_count integer not null,
        primary key (id)
    ) engine=InnoDB;

    create table history_jobs_retention (
       id bigint not null auto_increment,
        create_time bigint not null,
        enabled bit,
        policy varchar(33) not null,
        retention_value integer,
        opt_lock integer,
        primary key (id)
    ) engine=InnoDB;

    create table ldap_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        access_password varchar(389),
        access_user varchar(255),
        base_dn varchar(255),
        enabled bit not null,
        filter varchar(255),
        port integer,
        security varchar(16) not null,
        server_address varchar(255),
        skip_cert_check bit not null,
        user_identifier varchar(255),
        primary key (id)
    ) engine=InnoDB;

    create table migration (
       id bigint not null auto_increment,
        create_time bigint not null,
        completed bit not null,
        migration_id varchar(255) not null,
        primary key (id)
    ) engine=InnoDB;

    create table network_scan_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        add_discovered_devices bit,
        description varchar(64),
        last_scan_timestamp bigint,
        name varchar(32) not null,
        subnets longtext not null,
        track_default_schedule bit,
        group_id bigint not null,
        schedule_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table netxms_proxy_data (
       id bigint not null auto_increment,
        create_time bigint not null,
        address varchar(255),
        password varchar(389),
        port integer,
        tcp_proxy_node_id bigint,
        username varchar(255),
        primary key (id)
    ) engine=InnoDB;

    create table nms_advanced_settings (
       id bigint not null auto_increment,
        create_time bigint not null,
        zabbix_address_priority varchar(16),
        zabbix_description_priority varchar(32),
        primary key (id)
    ) engine=InnoDB;

    create table nms_connection_details (
       id bigint not null auto_increment,
        create_time bigint not null,
        address varchar(255),
        port integer,
        skip_cert_check bit,
        primary key (id)
    ) engine=InnoDB;

    create table nms_credentials (
       id bigint not null auto_increment,
        create_time bigint not null,
        password varchar(389),
        token varchar(389),
        username varchar(255),
        primary key (id)
    ) engine=InnoDB;

    create table notification_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        diff_context_size integer,
        failed_devices_list bit not null,
        filtered_devices_list bit not null,
        fqdn_in_notification_text bit not null,
        fqdn_in_notification_title bit not null,
        notify_on_changed_backups bit not null,
        notify_on_failed_backups bit not null,
        notify_on_failed_discoveries bit not null,
        notify_on_failed_import bit not null,
        notify_on_failed_user_login bit not null,
        notify_on_push_history_job_created bit not null,
        notify_on_scan_history_job_created bit not null,
        notify_on_successful_backups bit not null,
        notify_on_successful_discoveries bit not null,
        notify_on_successful_import bit not null,
        notify_on_successful_user_login bit not null,
        notify_on_user_logout bit not null,
        notify_on_zone_invalid bit not null,
        notify_on_zone_offline bit not null,
        notify_on_zone_online bit not null,
        notify_with_configuration_diff bit not null,
        primary key (id)
    ) engine=InnoDB;

    create table output_group_device (
       id bigint not null auto_increment,
        create_time bigint not null,
        address varchar(255) not null,
        description varchar(255),
        managed bit,
        model varchar(255),
        type varchar(64) not null,
        vendor varchar(32) not null,
        zone_number varchar(16) not null,
        device_id bigint,
        interaction_output_group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table patches_applied (
       id bigint not null auto_increment,
        create_time bigint not null,
        backup_duplicity_removal bit not null,
        backup_line_endings_fix bit not null,
        trailing_whitespace_removal bit not null,
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table port (
       id bigint not null auto_increment,
        create_time bigint not null,
        port integer not null,
        primary key (id)
    ) engine=InnoDB;

    create table push_advanced_settings (
       id bigint not null auto_increment,
        create_time bigint not null,
        configure_password varchar(255),
        enable_password varchar(255),
        override_credentials bit,
        override_timeouts bit,
        password varchar(255),
        prompt_matching_mode varchar(16),
        timeout integer,
        username varchar(255),
        push_preset_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table push_history_job (
       id bigint not null auto_increment,
        create_time bigint not null,
        description varchar(255),
        name varchar(255) not null,
        canceled bit not null,
        executor varchar(255) not null,
        ip_address varchar(255),
        result longtext not null,
        primary key (id)
    ) engine=InnoDB;

    create table push_output_group (
       id bigint not null auto_increment,
        create_time bigint not null,
        error varchar(64),
        name varchar(255) not null,
        output longblob,
        interaction_config_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table push_preset (
       id bigint not null auto_increment,
        create_time bigint not null,
        commands longtext not null,
        description varchar(64),
        finish_time bigint,
        last_time_execution bigint,
        name varchar(36) not null,
        regular bit not null,
        require_configure_mode bit,
        require_enable_mode bit,
        start_time bigint not null,
        track_default_schedule bit,
        uuid varchar(36) not null,
        group_id bigint not null,
        schedule_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table push_preset_to_device (
       push_preset_id bigint not null,
        device_id bigint not null,
        primary key (push_preset_id, device_id)
    ) engine=InnoDB;

    create table push_preset_to_tag (
       push_preset_id bigint not null,
        tag_id bigint not null,
        primary key (push_preset_id, tag_id)
    ) engine=InnoDB;

    create table push_retention (
       id bigint not null auto_increment,
        create_time bigint not null,
        enabled bit,
        policy varchar(33) not null,
        retention_value integer,
        opt_lock integer,
        primary key (id)
    ) engine=InnoDB;

    create table pushover_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        enabled bit not null,
        pushover_delivery_key varchar(255),
        primary key (id)
    ) engine=InnoDB;

    create table radius_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        acct_port integer,
        auth_port integer,
        auth_protocol varchar(255) not null,
        enabled bit not null,
        server_address varchar(255),
        shared_secret varchar(255),
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table remote_core_data (
       id bigint not null auto_increment,
        create_time bigint not null,
        access_key varchar(512),
        core_id varchar(128),
        primary key (id)
    ) engine=InnoDB;

    create table scan_address_result (
       id bigint not null auto_increment,
        create_time bigint not null,
        address varchar(255) not null,
        ping_available bit,
        reverse_dns varchar(255),
        ssh_available bit,
        telnet_available bit,
        scan_config_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table scan_history_job (
       id bigint not null auto_increment,
        create_time bigint not null,
        description varchar(255),
        name varchar(255) not null,
        canceled bit not null,
        executor varchar(255) not null,
        ip_address varchar(255),
        result varchar(10000) not null,
        primary key (id)
    ) engine=InnoDB;

    create table schedule (
       id bigint not null auto_increment,
        create_time bigint not null,
        cron_expression varchar(255) not null,
        is_default bit not null,
        name varchar(255) not null,
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table slack_config (
       id bigint not null auto_increment,
        create_time bigint not null,
        app_token varchar(389),
        channel_id varchar(64),
        enabled bit not null,
        primary key (id)
    ) engine=InnoDB;

    create table sync_preset (
       id bigint not null auto_increment,
        create_time bigint not null,
        importer_type varchar(32) not null,
        last_sync_time bigint,
        track_default_schedule bit,
        opt_lock integer,
        advance_settings_id bigint,
        connection_details_id bigint,
        credentials_id bigint not null,
        schedule_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table sync_rule (
       id bigint not null auto_increment,
        create_time bigint not null,
        sync_from varchar(255),
        to_zone bigint not null,
        sync_preset_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table system_account (
       id bigint not null auto_increment,
        create_time bigint not null,
        auth_type varchar(6) not null,
        password varchar(256),
        password_length varchar(50),
        password_migrated bit,
        role varchar(16) not null,
        theme varchar(50),
        username varchar(255) not null,
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table system_settings (
       id bigint not null auto_increment,
        create_time bigint not null,
        baos bit not null,
        bwa bit not null,
        iddup varchar(8) not null,
        dcs bit,
        doac bit not null,
        dudos bit not null,
        dudwcc bit not null,
        dudwca bit not null,
        dwa bit not null,
        prefer_ipv6 bit not null,
        dawcc bit not null,
        dawdcr bit not null,
        ssdp varchar(24) not null,
        group_id bigint not null,
        primary key (id)
    ) engine=InnoDB;

    create table tag (
       id bigint not null auto_increment,
        create_time bigint not null,
        name varchar(32) not null,
        ssdp varchar(255) not null,
        uuid varchar(36) not null,
        primary key (id)
    ) engine=InnoDB;

    create table tag_device (
       device_id bigint not null,
        tag_id bigint not null,
        primary key (tag_id, device_id)
    ) engine=InnoDB;

    create table tag_zone (
       tag_id bigint not null,
        zone_id bigint not null,
        primary key (tag_id, zone_id)
    ) engine=InnoDB;

    create table the_group (
       id bigint not null auto_increment,
        create_time bigint not null,
        license_key varchar(255) not null,
        primary key (id)
    ) engine=InnoDB;

    create table widget_metadata (
       id bigint not null auto_increment,
        create_time bigint not null,
        json_value varchar(1000),
        widget_class_name varchar(255),
        widget_name varchar(255),
        account_id bigint,
        primary key (id)
    ) engine=InnoDB;

    create table zone (
       id bigint not null auto_increment,
        create_time bigint not null,
        collect_device_output bit,
        description varchar(128),
        is_default bit not null,
        log_level varchar(8) not null,
        name varchar(32) not null,
        number varchar(16) not null,
        proxy_type varchar(16) not null,
        uuid varchar(38) not null,
        netxms_proxy_data_id bigint,
        remote_core_data_id bigint,
        primary key (id)
    ) engine=InnoDB;

    alter table accounting 
       add constraint UK_h5dd0baelx6enrsqr4xykow72 unique (session_id);

    alter table cli_mode_change_password 
       add constraint UK_9u9dyklmh9paoisson80iw2f1 unique (uuid);

    alter table migration 
       add constraint UK_1gqbcyl9ucgwmnmup79dyy5kx unique (migration_id);

    alter table patches_applied 
       add constraint UK_i68nl15sn4w2pngyxwrd0qnp5 unique (group_id);

    alter table push_preset 
       add constraint UK_3c38fyw6ty5r5gaiia5lwk2ep unique (uuid);

    alter table remote_core_data 
       add constraint UK_t89cr4mb32d1g2b2ci2j3209u unique (access_key);

    alter table schedule 
       add constraint UK_schedule_cron_expression unique (cron_expression);

    alter table sync_preset 
       add constraint UK_8ujfb5sey7vnh15tn4xb0v7jt unique (credentials_id);

    alter table system_account 
       add constraint UK_1grra4lqs8iomichvxoa2ybt8 unique (username);

    alter table system_settings 
       add constraint UK_32wxva6iudcl6tq376oym5o5i unique (group_id);

    alter table tag 
       add constraint UK_1wdpsed5kna2y38hnbgrnhi5b unique (name);

    alter table tag 
       add constraint UK_ady5cmxwuqihp6h4yphmtu0fp unique (uuid);

    alter table account_to_tag 
       add constraint FKt7b67n7nnipbkgx549uxjst7n 
       foreign key (account_id) 
       references system_account (id);

    alter table account_to_tag 
       add constraint FKefscrjs349xwg0q9xrcjemkjn 
       foreign key (tag_id) 
       references tag (id);

    alter table `backup` 
       add constraint FK24bg1kfub07bk7j5x37sen864 
       foreign key (device_id) 
       references device (id);

    alter table backup_filter_device_type 
       add constraint FKnvqvx7fy4e3oh3jdpxqt7yrv4 
       foreign key (backup_filter_id) 
       references backup_filter (id);

    alter table backup_filter_tag 
       add constraint FKm6lrij2ejgoco5o945pmlogo9 
       foreign key (tag_id) 
       references tag (id);

    alter table backup_filter_tag 
       add constraint FKkjnje6mf9mle0jlcd5vysjess 
       foreign key (backup_filter_id) 
       references backup_filter (id);

    alter table comment 
       add constraint FK37r8jlgx0gn3thk29mfexqsq0 
       foreign key (account_id) 
       references system_account (id);

    alter table comment 
       add constraint FKbifti4ibm19x0cyg5wk0skym 
       foreign key (acc_to_tag_id) 
       references account_to_tag (id);

    alter table comment 
       add constraint FKbu81rupswgbhek04ww3fwx6gr 
       foreign key (`backup_id`) 
       references `backup` (id);

    alter table comment 
       add constraint FKo6qwk12xhhx9m2f7xcepwrc70 
       foreign key (connector_config_group_id) 
       references connector_config_group (id);

    alter table comment 
       add constraint FK54dm2rc5loocnr9l5vam4ogt9 
       foreign key (device_id) 
       references device (id) on delete cascade;

    alter table comment 
       add constraint FKtb58b92lmlincy9uon3sh15a6 
       foreign key (deviceCredential_id) 
       references device_credential (id);

    alter table comment 
       add constraint FK408f31m2lc9kv2wl2nfdb7lb2 
       foreign key (enable_password_id) 
       references cli_mode_change_password (id);

    alter table comment 
       add constraint FK94qaf2ssvwcb3j37wpo5simx5 
       foreign key (owner_id) 
       references system_account (id);

    alter table comment 
       add constraint FKsy51iks4dgapu66gfj3mnykch 
       foreign key (schedule_id) 
       references schedule (id);

    alter table comment 
       add constraint FKqpwixchvek5uia58s0p3cuuf2 
       foreign key (tag_id) 
       references tag (id);

    alter table comment 
       add constraint FKcjntu08hbvmn5cl4amasdyvkp 
       foreign key (token_id) 
       references api_token (id);

    alter table comment 
       add constraint FKlggjh4cp5hatp0ofph8ivksa0 
       foreign key (zone_id) 
       references zone (id);

    alter table connector_config 
       add constraint FKqsc28wibnc2ajdq3hn9p9npvo 
       foreign key (connector_config_group_id) 
       references connector_config_group (id);

    alter table connector_config_group 
       add constraint FKgyhppuqgi72cv14wmvwludhl4 
       foreign key (tag_id) 
       references tag (id);

    alter table connector_config_to_port 
       add constraint FKgp0bbvj3r53ncy967ftk6ify0 
       foreign key (port_id) 
       references port (id);

    alter table connector_config_to_port 
       add constraint FKfq2g8txs2bfqd19g57uifgh31 
       foreign key (connector_config_id) 
       references connector_config (id);

    alter table device 
       add constraint FKoehf6ro0w5ybrqhyw60yj5hnx 
       foreign key (bound_configure_password_id) 
       references cli_mode_change_password (id);

    alter table device 
       add constraint FKdbd5eevg1o8esw9x3nbql2qem 
       foreign key (bound_device_credential_id) 
       references device_credential (id);

    alter table device 
       add constraint FKnn1gsf634q1jn0ft7yngydyfk 
       foreign key (bound_enable_password_id) 
       references cli_mode_change_password (id);

    alter table device 
       add constraint FKd4qdjxh921xfe51n5car1drgh 
       foreign key (group_id) 
       references the_group (id);

    alter table device 
       add constraint FK6nxudg5yqw9sg4ess9k6m1p07 
       foreign key (owner_id) 
       references system_account (id);

    alter table device 
       add constraint FK6ikk07wtyysm81el4mqu3u45r 
       foreign key (schedule_id) 
       references schedule (id);

    alter table device 
       add constraint FKky9k4vdcog1orsm2rorj6cxql 
       foreign key (zone_id) 
       references zone (id);

    alter table device_connection 
       add constraint FKs4wnpefd789bi9cixrylye5i3 
       foreign key (configure_password_id) 
       references cli_mode_change_password (id);

    alter table device_connection 
       add constraint FKk6k4t1xt0uctb91k6hw4t4unw 
       foreign key (connector_config_id) 
       references connector_config (id);

    alter table device_connection 
       add constraint FKlnnorm4lqy9phqap9s5ljpnys 
       foreign key (device_id) 
       references device (id);

    alter table device_connection 
       add constraint FK7u0ee3pngs6n63bvvkydr83i8 
       foreign key (device_credential_id) 
       references device_credential (id);

    alter table device_connection 
       add constraint FKqbfumsmqwaq49oorabnt7fmxd 
       foreign key (enable_password_id) 
       references cli_mode_change_password (id);

    alter table device_connection 
       add constraint FKo47fjkhpvivo63u5ui3dn9wkg 
       foreign key (group_id) 
       references the_group (id);

    alter table device_connection 
       add constraint FK1x43dpf64ok9svjtb117j5g0l 
       foreign key (port_id) 
       references port (id);

    alter table device_credential_usage 
       add constraint FKf02q36jmox9q6whom9jvdxiqa 
       foreign key (connector_config_id) 
       references connector_config (id);

    alter table device_credential_usage 
       add constraint FKopv922kvtvv6n4giuu3xriviy 
       foreign key (device_id) 
       references device (id);

    alter table device_credential_usage 
       add constraint FK2c9jb0oax0fcx5ww3umu3o5ut 
       foreign key (device_credential_id) 
       references device_credential (id);

    alter table device_history_job 
       add constraint FKa0gw8nwlmdv7e4c6ooguf3u0d 
       foreign key (device_id) 
       references device (id);

    alter table device_history_job 
       add constraint FKa0cc8fsegpohq99l8eftq00ic 
       foreign key (group_id) 
       references the_group (id);

    alter table device_variables 
       add constraint FKq3je728fubghf5wtta0q74p8l 
       foreign key (device_id) 
       references device (id);

    alter table network_scan_config 
       add constraint FKqturmc630w9800919fv94ovn3 
       foreign key (group_id) 
       references the_group (id);

    alter table network_scan_config 
       add constraint FKi1npwaktmowxs19uebwi7tiqo 
       foreign key (schedule_id) 
       references schedule (id);

    alter table output_group_device 
       add constraint FK4iuehepiqxunsvl8wnljlml8d 
       foreign key (device_id) 
       references device (id);

    alter table output_group_device 
       add constraint FKh51qt4efw1vag0bfp5qmdamyi 
       foreign key (interaction_output_group_id) 
       references push_output_group (id);

    alter table patches_applied 
       add constraint FK154w96tuj654eecanruwm40p5 
       foreign key (group_id) 
       references the_group (id);

    alter table push_advanced_settings 
       add constraint fk_push_advanced_settings_to_push_preset 
       foreign key (push_preset_id) 
       references push_preset (id);

    alter table push_output_group 
       add constraint FKid7gwdyg487htx0q67t5hdn4n 
       foreign key (interaction_config_id) 
       references push_preset (id);

    alter table push_preset 
       add constraint FKkpmhs8xgpp1wbku0sxpd1hi29 
       foreign key (group_id) 
       references the_group (id);

    alter table push_preset 
       add constraint FK1s5ynyu3egn9gc7msdjes13y6 
       foreign key (schedule_id) 
       references schedule (id);

    alter table push_preset_to_device 
       add constraint FKhblmvs1bfc5qh5cb4lyt5gqyk 
       foreign key (device_id) 
       references device (id);

    alter table push_preset_to_device 
       add constraint FKoyvctrp3i86j2jnifqglfoly7 
       foreign key (push_preset_id) 
       references push_preset (id);

    alter table push_preset_to_tag 
       add constraint FKb4qsiiirw6xcb0mt3ho5ynowq 
       foreign key (tag_id) 
       references tag (id);

    alter table push_preset_to_tag 
       add constraint FKs69ysm07b20lgkw0wxmljmwxw 
       foreign key (push_preset_id) 
       references push_preset (id);

    alter table radius_config 
       add constraint FK8am0g2r2xjucqdn6o9g1ns1wh 
       foreign key (group_id) 
       references the_group (id);

    alter table scan_address_result 
       add constraint FKdg9lo10crh1y1a2wql3jq2gnx 
       foreign key (scan_config_id) 
       references network_scan_config (id);

    alter table schedule 
       add constraint FK6mept38fihco5j62bnr198qnj 
       foreign key (group_id) 
       references the_group (id);

    alter table sync_preset 
       add constraint FKe63ucxybor6d8gnq70sb99jb3 
       foreign key (advance_settings_id) 
       references nms_advanced_settings (id);

    alter table sync_preset 
       add constraint FKc2g71rcdkfaw806f63c10isjt 
       foreign key (connection_details_id) 
       references nms_connection_details (id);

    alter table sync_preset 
       add constraint FKvctlbvo24epejkct5nhglgxi 
       foreign key (credentials_id) 
       references nms_credentials (id);

    alter table sync_preset 
       add constraint FKi6r36fukwwxheqq5x3s5ma0gy 
       foreign key (schedule_id) 
       references schedule (id);

    alter table sync_rule 
       add constraint FK1a5imut7dbmqrix9p1dce468p 
       foreign key (to_zone) 
       references zone (id);

    alter table sync_rule 
       add constraint FK27r3qh589c1abffr7cid2q157 
       foreign key (sync_preset_id) 
       references sync_preset (id);

    alter table system_account 
       add constraint FKru650phjmelmtpkdqr7dlc75o 
       foreign key (group_id) 
       references the_group (id);

    alter table system_settings 
       add constraint FK4r7tnwpsor5coqr15ar9u4v4e 
       foreign key (group_id) 
       references the_group (id);

    alter table tag_device 
       add constraint FKphl4mo6w0cqftb33sixovrrop 
       foreign key (device_id) 
       references device (id);

    alter table tag_device 
       add constraint FKdm12152x6rfy4a74ygkdeer0t 
       foreign key (tag_id) 
       references tag (id);

    alter table tag_zone 
       add constraint FKbaa14vsf8y6bxiv1xsuhcg73i 
       foreign key (zone_id) 
       references zone (id) on delete cascade;

    alter table tag_zone 
       add constraint FKbso45jx8totmi2ckijwwwbn71 
       foreign key (tag_id) 
       references tag (id);

    alter table widget_metadata 
       add constraint FK7l48ymu187adye6xnx9fbwy1x 
       foreign key (account_id) 
       references system_account (id);

    alter table zone 
       add constraint FK61s2qqkkk59poyg78q8o16tjw 
       foreign key (netxms_proxy_data_id) 
       references netxms_proxy_data (id);

    alter table zone 
       add constraint FKkon5h82jcnmomfx2g6w9xf7lo 
       foreign key (remote_core_data_id) 
       references remote_core_data (id);
