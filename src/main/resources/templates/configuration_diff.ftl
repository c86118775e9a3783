<#ftl output_format="HTML">
<#-- Email body of a configuration change (scheduled backup) or diff notification. diffTable is the rendered diff. -->
<html>
<body style="font-family: Arial, Helvetica, sans-serif; font-size: 13px;">
<p>
<#if scheduled>A scheduled backup found a configuration change<#else>Configuration diff</#if><#if multiDeviceDiff> between devices ${origBackup.device.address} and ${revBackup.device.address}<#else> of device ${origBackup.device.address}</#if><#if showFqdnInText && fqdn??> on ${fqdn}</#if>.
</p>
<table style="border-collapse: collapse; margin-bottom: 1em;">
    <tr><td style="padding-right: 1em;">Original</td><td>${origBackup.device.address}</td><td style="padding-left: 1em;">${origBackupDate}</td></tr>
    <tr><td style="padding-right: 1em;">Revised</td><td>${revBackup.device.address}</td><td style="padding-left: 1em;">${revBackupDate}</td></tr>
</table>
${diffTable?no_esc}
<p style="color: #777777;">Sent by ${applicationName}<#if fqdn??> (${fqdn})</#if></p>
</body>
</html>
