package net.dravevan.core.configuration.cli;

import java.util.LinkedHashSet;
import java.util.Set;

import net.dravevan.core.drivers.cli.CliDiscoveryDriver;
import net.dravevan.core.drivers.vendors._3com._3comDiscoveryDriver;
import net.dravevan.core.drivers.vendors._3com._3comLockedDiscoveryDriver;
import net.dravevan.core.drivers.vendors._6wind._6windTurboRouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.a10.A10DiscoveryDriver;
import net.dravevan.core.drivers.vendors.accedian.AccedianDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adit.AditDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adtran.AdtranNetvantaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adtran.AdtranTaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adva.AdvaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.adva.AdvaMrvDiscoveryDriver;
import net.dravevan.core.drivers.vendors.alcatel.OmniswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.alliedtelesis.Alliedware1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.alliedtelesis.Alliedware2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.alloy.AlloyDiscoveryDriver;
import net.dravevan.core.drivers.vendors.araknis.AraknisSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.arista.AristaEosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.array.ArrayDiscoveryDriver;
import net.dravevan.core.drivers.vendors.arris.ArrisCerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaIapDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaMobilityAccessSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaProcurveDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.aruba.ArubaWifiController2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMediantDiscoveryDriver;
import net.dravevan.core.drivers.vendors.audiocodes.AudiocodesMpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.aviat.AviatWtmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.bdcom.BdcomOltDiscoveryDriver;
import net.dravevan.core.drivers.vendors.blondertongue.BlonderTongueCmtsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeFosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.BrocadeNosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.brocade.IronwareIcxMlxeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.calix.CalixE7DiscoveryDriver;
import net.dravevan.core.drivers.vendors.calix.CalixOccamosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cambium.CambiumCnmatrixDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cambium.CambiumEpmpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.casa.CasaCmtsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.checkpoint.CheckpointSecurityGatewayDiscoveryDriver;
import net.dravevan.core.drivers.vendors.checkpoint.CheckpointSecurityManagementServerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.checkpoint.CheckpointSmbGatewayDiscoveryDriver;
import net.dravevan.core.drivers.vendors.checkpoint.CheckpointVsxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ciena.CienaSaos1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.ciena.CienaSaos2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaEnableDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoAsaTdDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoCatosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFirepowerTdmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFirepowerVmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoFxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosEnableDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoIosXrDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoNxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSdWanDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoSmb2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.cisco.CiscoWlcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.citrix.NetscalerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cts.CtsFosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.cumulus.CumulusLinuxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dasan.DasanDiscoveryDriver;
import net.dravevan.core.drivers.vendors.datacom.DatacomDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dcn.DcnSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ddwrt.DdwrtDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellFtosRtosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellNseriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellOs10DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellPowerconnect3DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellVrtxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dell.DellXseriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkDxsSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkManagedSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dlink.DlinkXstackDiscoveryDriver;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactP1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.dragonwave.HorizonCompactP2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.draytek.DraytekVigorDiscoveryDriver;
import net.dravevan.core.drivers.vendors.draytek.DraytekVigorSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1P1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch1P2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2P1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.edgecore.EdgecoreSwitch2P2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.eltex.EltexDiscoveryDriver;
import net.dravevan.core.drivers.vendors.enterasys.EnterasysSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.exablaze.ExablazeFusionDiscoveryDriver;
import net.dravevan.core.drivers.vendors.exalt.ExaltExtendairDiscoveryDriver;
import net.dravevan.core.drivers.vendors.exinda.ExindaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.Extreme200SeriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeErsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeSlxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeVossDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeWingApDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeWlcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremeXosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.extreme.ExtremewareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.f5.F5TmosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberhome.FiberhomeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.fiberstore.FiberstoreSwitch3DiscoveryDriver;
import net.dravevan.core.drivers.vendors.fibrolan.FibrolanDiscoveryDriver;
import net.dravevan.core.drivers.vendors.firebrick.FirebrickDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fortinet.FortiAuthenticatorDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fortinet.FortiWlcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.fortinet.FortiosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.freenas.FreenasDiscoveryDriver;
import net.dravevan.core.drivers.vendors.gcom.GcomSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.h3c.H3cDiscoveryDriver;
import net.dravevan.core.drivers.vendors.halon.HalonSecurityrouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.harmonic.HarmonicDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.Hp1920sDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpArubaosCxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladeSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpBladesystemDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpComwareBaseDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpComwareEnableDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpLockedComwareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsaStorageDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpMsmControllerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpProcurveDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpeStorefabricDiscoveryDriver;
import net.dravevan.core.drivers.vendors.hp.HpeVirtualConnectDiscoveryDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiH3cDiscoveryDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiSmartaxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.huawei.HuaweiVrpDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ibm.IbmNosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ignitenet.FusionswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ignitenet.MetrolinqDiscoveryDriver;
import net.dravevan.core.drivers.vendors.infinet.InfinetDiscoveryDriver;
import net.dravevan.core.drivers.vendors.infoblox.InfobloxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.iptube.IptubeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.juniper.JunosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.lancom.LancomRouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.lancom.LancomSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.lenovo.LenovoNosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.meinberg.MeinbergLinuxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mellanox.MlnxosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.metamako.MetamakoDiscoveryDriver;
import net.dravevan.core.drivers.vendors.metaswitch.MetaswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.microsens.MicrosensDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosLegacyDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosV6DiscoveryDriver;
import net.dravevan.core.drivers.vendors.mikrotik.MikrotikRosV7DiscoveryDriver;
import net.dravevan.core.drivers.vendors.moxa.MoxaSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.mrv.MrvOptiDriverDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netapp.NetappSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netelastic.NetelasticDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netgear.NetgearMseriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netonix.NetonixSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.netscreen.ScreenosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nokia.NokiaIsamDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nokia.NokiaTimosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.nomadix.NomadixDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ocnos.OcnosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.omnitron.OmnitronRuggednetDiscoveryDriver;
import net.dravevan.core.drivers.vendors.opengear.OpengearConsoleServerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.opengear.OpengearInfrastructureManagerDiscoveryDriver;
import net.dravevan.core.drivers.vendors.opengear.OpengearManagementGatewayDiscoveryDriver;
import net.dravevan.core.drivers.vendors.openwrt.OpenwrtDiscoveryDriver;
import net.dravevan.core.drivers.vendors.opnsense.OpnsenseDiscoveryDriver;
import net.dravevan.core.drivers.vendors.overture.OvertureDiscoveryDriver;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoFirewallDiscoveryDriver;
import net.dravevan.core.drivers.vendors.paloalto.PaloaltoPanoramaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.patton.PattonSmartnodeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.perle.PerleIolanDiscoveryDriver;
import net.dravevan.core.drivers.vendors.pfsense.Pfsense2xxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.planet.Planet1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.planet.Planet2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.planet.Planet3DiscoveryDriver;
import net.dravevan.core.drivers.vendors.positron.PositronGamDiscoveryDriver;
import net.dravevan.core.drivers.vendors.procurve.ProcurveStackDiscoveryDriver;
import net.dravevan.core.drivers.vendors.pulsesecure.PulsesecureDiscoveryDriver;
import net.dravevan.core.drivers.vendors.quanta.QuantaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.rad.RadCarrierSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ribbon.RibbonApolloDiscoveryDriver;
import net.dravevan.core.drivers.vendors.riverbed.RiverbedSteelHeadDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusApDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusUnleashedDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusWirelessBridgeDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ruckus.RuckusZonedirectorDiscoveryDriver;
import net.dravevan.core.drivers.vendors.saftehnika.SafTehnikaLuminaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.securepoint.SecurepointUtmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.siklu.SikluEtherhaulDiscoveryDriver;
import net.dravevan.core.drivers.vendors.siklu.SikluLinuxEtherhaulDiscoveryDriver;
import net.dravevan.core.drivers.vendors.siklu.SikluMultihaulDiscoveryDriver;
import net.dravevan.core.drivers.vendors.snr.SnrSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.sonicwall.SonicosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.sophos.SophosSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.sophos.SophosUtmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.telcosystems.TelcosysTmarcDiscoveryDriver;
import net.dravevan.core.drivers.vendors.tplink.TplinkSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.transition.TransitionDiscoveryDriver;
import net.dravevan.core.drivers.vendors.turris.TurrisLinuxDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeOsDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgerouterDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeswitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntEdgeswitchXDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntUdmDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntUfiberDiscoveryDriver;
import net.dravevan.core.drivers.vendors.ubnt.UbntUniversalDiscoveryDriver;
import net.dravevan.core.drivers.vendors.vyatta.VyattaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.vyos.VyosDiscoveryDriver;
import net.dravevan.core.drivers.vendors.watchguard.WatchguardFirewareDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zhone.ZhoneMxkDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zte.ZteZxaDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zte.ZteZxr10DiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZywallDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.Zyxel1900SeriesDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelIes1DiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelIes2DiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelMetroSwitchDiscoveryDriver;
import net.dravevan.core.drivers.vendors.zyxel.ZyxelSwitchDiscoveryDriver;

/**
 * Single-constant enum holding one shared set of CLI discovery drivers. The JVM initializes an
 * enum class once, on first use, and serializes that initialization, so the constructor runs
 * exactly once even when several threads reach INSTANCE at the same time.
 */
public enum DiscoveryDriverSet {
    /**
     * Keep this the only constant. Each enum constant runs the constructor on its own, so a second
     * constant would build a second, separate set of every driver.
     */
    INSTANCE;

    /**
     * Final and assigned only in the constructor, so the reference never changes after
     * initialization. Its contents stay as listed below unless a caller changes the set returned
     * by the getter.
     */
    private final Set<CliDiscoveryDriver> cliDiscoveryDrivers;

    /**
     * Builds every driver eagerly, one instance per driver class, the first time INSTANCE is
     * touched. If any of these constructors throws, enum initialization fails with
     * ExceptionInInitializerError and every later use of DiscoveryDriverSet fails with
     * NoClassDefFoundError. No partially filled set is ever handed out, but a single failing
     * driver constructor makes the whole set unavailable.
     */
    DiscoveryDriverSet() {
        // LinkedHashSet keeps the order of the add calls below, so iterating this set visits the
        // drivers in exactly that sequence, from CiscoIosDiscoveryDriver first to
        // LancomSwitchDiscoveryDriver last. Moving a line moves that driver's position for every
        // consumer that walks the set. A second add of an element the set already holds as equal
        // is ignored and the first copy keeps its earlier slot, so a repeated line neither fails
        // nor changes the order.
        cliDiscoveryDrivers = new LinkedHashSet<>();
        // The list is not alphabetical. Position in this constructor is the only ordering
        // information the set carries, and these two Cisco IOS drivers come first in it.
        cliDiscoveryDrivers.add(new CiscoIosDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoIosEnableDiscoveryDriver());
        cliDiscoveryDrivers.add(new DcnSwitchDiscoveryDriver());
        // The P2 variant of each Edgecore pair is added before its P1 variant, so
        // EdgecoreSwitch1P2 precedes EdgecoreSwitch1P1 and EdgecoreSwitch2P2 precedes
        // EdgecoreSwitch2P1 when the set is iterated. The numbering in the names does not match
        // the iteration order; keep this arrangement when reordering.
        cliDiscoveryDrivers.add(new EdgecoreSwitch1P2DiscoveryDriver());
        cliDiscoveryDrivers.add(new EdgecoreSwitch1P1DiscoveryDriver());
        cliDiscoveryDrivers.add(new EdgecoreSwitch2P2DiscoveryDriver());
        cliDiscoveryDrivers.add(new EdgecoreSwitch2P1DiscoveryDriver());
        // The three Comware drivers sit next to each other, visited as base, then enable, then
        // locked.
        cliDiscoveryDrivers.add(new HpComwareBaseDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpComwareEnableDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpLockedComwareDiscoveryDriver());
        // The three Mikrotik drivers are visited as Legacy, then V6, then V7.
        cliDiscoveryDrivers.add(new MikrotikRosLegacyDiscoveryDriver());
        cliDiscoveryDrivers.add(new MikrotikRosV6DiscoveryDriver());
        cliDiscoveryDrivers.add(new MikrotikRosV7DiscoveryDriver());
        cliDiscoveryDrivers.add(new NetonixSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntEdgerouterDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntEdgeswitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntUniversalDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpProcurveDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArubaProcurveDiscoveryDriver());
        cliDiscoveryDrivers.add(new ProcurveStackDiscoveryDriver());
        cliDiscoveryDrivers.add(new TplinkSwitchDiscoveryDriver());
        // The plain 3Com driver precedes the locked one, matching the Comware group above, where
        // the locked variant also comes last.
        cliDiscoveryDrivers.add(new _3comDiscoveryDriver());
        cliDiscoveryDrivers.add(new _3comLockedDiscoveryDriver());
        cliDiscoveryDrivers.add(new DellPowerconnect1DiscoveryDriver());
        cliDiscoveryDrivers.add(new DellPowerconnect2DiscoveryDriver());
        cliDiscoveryDrivers.add(new HalonSecurityrouterDiscoveryDriver());
        cliDiscoveryDrivers.add(new RuckusZonedirectorDiscoveryDriver());
        cliDiscoveryDrivers.add(new RuckusUnleashedDiscoveryDriver());
        cliDiscoveryDrivers.add(new Pfsense2xxDiscoveryDriver());
        cliDiscoveryDrivers.add(new ScreenosDiscoveryDriver());
        cliDiscoveryDrivers.add(new FortiosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZteZxr10DiscoveryDriver());
        cliDiscoveryDrivers.add(new ZteZxaDiscoveryDriver());
        // CiscoAsaDiscoveryDriver precedes CiscoAsaEnableDiscoveryDriver, the same
        // plain-before-enable order used for Cisco IOS at the top. CiscoAsaTdDiscoveryDriver is
        // not in this group; it is added further down among the Firepower drivers.
        cliDiscoveryDrivers.add(new CiscoAsaDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoAsaEnableDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoNxosDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoWlcDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoSmb1DiscoveryDriver());
        cliDiscoveryDrivers.add(new WatchguardFirewareDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeXosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremewareDiscoveryDriver());
        cliDiscoveryDrivers.add(new BrocadeNosDiscoveryDriver());
        cliDiscoveryDrivers.add(new QuantaDiscoveryDriver());
        cliDiscoveryDrivers.add(new FusionswitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new PaloaltoFirewallDiscoveryDriver());
        cliDiscoveryDrivers.add(new PaloaltoPanoramaDiscoveryDriver());
        cliDiscoveryDrivers.add(new SophosUtmDiscoveryDriver());
        cliDiscoveryDrivers.add(new JunosDiscoveryDriver());
        cliDiscoveryDrivers.add(new CambiumEpmpDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExaltExtendairDiscoveryDriver());
        cliDiscoveryDrivers.add(new CumulusLinuxDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZyxelSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new CalixE7DiscoveryDriver());
        cliDiscoveryDrivers.add(new NokiaTimosDiscoveryDriver());
        cliDiscoveryDrivers.add(new Alliedware1DiscoveryDriver());
        cliDiscoveryDrivers.add(new AristaEosDiscoveryDriver());
        cliDiscoveryDrivers.add(new VyosDiscoveryDriver());
        cliDiscoveryDrivers.add(new DlinkManagedSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new Planet1DiscoveryDriver());
        cliDiscoveryDrivers.add(new HuaweiH3cDiscoveryDriver());
        cliDiscoveryDrivers.add(new BrocadeFosDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpMsaStorageDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpBladeSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpMsmControllerDiscoveryDriver());
        cliDiscoveryDrivers.add(new IronwareIcxMlxeDiscoveryDriver());
        cliDiscoveryDrivers.add(new SikluEtherhaulDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArubaIapDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoFxosDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoFirepowerTdmDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoAsaTdDiscoveryDriver());
        cliDiscoveryDrivers.add(new CienaSaos1DiscoveryDriver());
        cliDiscoveryDrivers.add(new MetrolinqDiscoveryDriver());
        cliDiscoveryDrivers.add(new DlinkXstackDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoIosXrDiscoveryDriver());
        cliDiscoveryDrivers.add(new LancomRouterDiscoveryDriver());
        cliDiscoveryDrivers.add(new HuaweiVrpDiscoveryDriver());
        cliDiscoveryDrivers.add(new CalixOccamosDiscoveryDriver());
        cliDiscoveryDrivers.add(new VyattaDiscoveryDriver());
        cliDiscoveryDrivers.add(new NetscalerDiscoveryDriver());
        cliDiscoveryDrivers.add(new DellFtosRtosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZywallDiscoveryDriver());
        cliDiscoveryDrivers.add(new AdtranNetvantaDiscoveryDriver());
        cliDiscoveryDrivers.add(new FiberstoreSwitch1DiscoveryDriver());
        cliDiscoveryDrivers.add(new FiberstoreSwitch2DiscoveryDriver());
        cliDiscoveryDrivers.add(new FiberstoreSwitch3DiscoveryDriver());
        cliDiscoveryDrivers.add(new GcomSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new RuckusApDiscoveryDriver());
        cliDiscoveryDrivers.add(new AraknisSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpBladesystemDiscoveryDriver());
        cliDiscoveryDrivers.add(new DellOs10DiscoveryDriver());
        cliDiscoveryDrivers.add(new MlnxosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArubaWifiController1DiscoveryDriver());
        cliDiscoveryDrivers.add(new ArubaWifiController2DiscoveryDriver());
        cliDiscoveryDrivers.add(new DellNseriesDiscoveryDriver());
        cliDiscoveryDrivers.add(new PattonSmartnodeDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeSlxosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeWingApDiscoveryDriver());
        cliDiscoveryDrivers.add(new F5TmosDiscoveryDriver());
        cliDiscoveryDrivers.add(new HorizonCompactP1DiscoveryDriver());
        cliDiscoveryDrivers.add(new HorizonCompactP2DiscoveryDriver());
        cliDiscoveryDrivers.add(new AudiocodesMediantDiscoveryDriver());
        cliDiscoveryDrivers.add(new DellPowerconnect3DiscoveryDriver());
        cliDiscoveryDrivers.add(new Hp1920sDiscoveryDriver());
        cliDiscoveryDrivers.add(new NomadixDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZyxelMetroSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new H3cDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoSmb2DiscoveryDriver());
        cliDiscoveryDrivers.add(new A10DiscoveryDriver());
        cliDiscoveryDrivers.add(new LenovoNosDiscoveryDriver());
        cliDiscoveryDrivers.add(new OcnosDiscoveryDriver());
        cliDiscoveryDrivers.add(new FirebrickDiscoveryDriver());
        cliDiscoveryDrivers.add(new TurrisLinuxDiscoveryDriver());
        cliDiscoveryDrivers.add(new InfinetDiscoveryDriver());
        cliDiscoveryDrivers.add(new RuckusWirelessBridgeDiscoveryDriver());
        cliDiscoveryDrivers.add(new SonicosDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExablazeFusionDiscoveryDriver());
        cliDiscoveryDrivers.add(new TelcosysTmarcDiscoveryDriver());
        cliDiscoveryDrivers.add(new OmniswitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new MetamakoDiscoveryDriver());
        cliDiscoveryDrivers.add(new DraytekVigorDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExindaDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpeStorefabricDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpeVirtualConnectDiscoveryDriver());
        cliDiscoveryDrivers.add(new CtsFosDiscoveryDriver());
        cliDiscoveryDrivers.add(new HarmonicDiscoveryDriver());
        cliDiscoveryDrivers.add(new CasaCmtsDiscoveryDriver());
        cliDiscoveryDrivers.add(new HpArubaosCxDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZhoneMxkDiscoveryDriver());
        cliDiscoveryDrivers.add(new BlonderTongueCmtsDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntUfiberDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntEdgeOsDiscoveryDriver());
        cliDiscoveryDrivers.add(new OmnitronRuggednetDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoIeDiscoveryDriver());
        cliDiscoveryDrivers.add(new MoxaSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArrisCerDiscoveryDriver());
        cliDiscoveryDrivers.add(new OpnsenseDiscoveryDriver());
        cliDiscoveryDrivers.add(new HuaweiSmartaxDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZyxelIes1DiscoveryDriver());
        cliDiscoveryDrivers.add(new NokiaIsamDiscoveryDriver());
        cliDiscoveryDrivers.add(new Alliedware2DiscoveryDriver());
        cliDiscoveryDrivers.add(new DellXseriesDiscoveryDriver());
        cliDiscoveryDrivers.add(new AviatWtmDiscoveryDriver());
        cliDiscoveryDrivers.add(new FortiWlcDiscoveryDriver());
        cliDiscoveryDrivers.add(new IbmNosDiscoveryDriver());
        cliDiscoveryDrivers.add(new InfobloxDiscoveryDriver());
        cliDiscoveryDrivers.add(new PerleIolanDiscoveryDriver());
        cliDiscoveryDrivers.add(new FreenasDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeErsDiscoveryDriver());
        cliDiscoveryDrivers.add(new MeinbergLinuxDiscoveryDriver());
        cliDiscoveryDrivers.add(new ZyxelIes2DiscoveryDriver());
        cliDiscoveryDrivers.add(new Planet2DiscoveryDriver());
        cliDiscoveryDrivers.add(new AdvaDiscoveryDriver());
        cliDiscoveryDrivers.add(new EltexDiscoveryDriver());
        cliDiscoveryDrivers.add(new _6windTurboRouterDiscoveryDriver());
        cliDiscoveryDrivers.add(new NetgearMseriesDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoFirepowerVmDiscoveryDriver());
        cliDiscoveryDrivers.add(new DatacomDiscoveryDriver());
        cliDiscoveryDrivers.add(new SikluMultihaulDiscoveryDriver());
        cliDiscoveryDrivers.add(new FiberhomeDiscoveryDriver());
        cliDiscoveryDrivers.add(new Extreme200SeriesDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeVossDiscoveryDriver());
        cliDiscoveryDrivers.add(new DlinkDxsSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new MicrosensDiscoveryDriver());
        cliDiscoveryDrivers.add(new OpenwrtDiscoveryDriver());
        cliDiscoveryDrivers.add(new SafTehnikaLuminaDiscoveryDriver());
        cliDiscoveryDrivers.add(new OvertureDiscoveryDriver());
        cliDiscoveryDrivers.add(new IptubeDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntUdmDiscoveryDriver());
        cliDiscoveryDrivers.add(new Planet3DiscoveryDriver());
        cliDiscoveryDrivers.add(new FibrolanDiscoveryDriver());
        cliDiscoveryDrivers.add(new CambiumCnmatrixDiscoveryDriver());
        cliDiscoveryDrivers.add(new SophosSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new SikluLinuxEtherhaulDiscoveryDriver());
        cliDiscoveryDrivers.add(new AccedianDiscoveryDriver());
        cliDiscoveryDrivers.add(new TransitionDiscoveryDriver());
        cliDiscoveryDrivers.add(new OpengearConsoleServerDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArrayDiscoveryDriver());
        cliDiscoveryDrivers.add(new NetelasticDiscoveryDriver());
        cliDiscoveryDrivers.add(new ArubaMobilityAccessSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoCatosDiscoveryDriver());
        cliDiscoveryDrivers.add(new DellVrtxDiscoveryDriver());
        cliDiscoveryDrivers.add(new PositronGamDiscoveryDriver());
        cliDiscoveryDrivers.add(new AlloyDiscoveryDriver());
        cliDiscoveryDrivers.add(new DdwrtDiscoveryDriver());
        cliDiscoveryDrivers.add(new PulsesecureDiscoveryDriver());
        cliDiscoveryDrivers.add(new AdvaMrvDiscoveryDriver());
        cliDiscoveryDrivers.add(new SecurepointUtmDiscoveryDriver());
        cliDiscoveryDrivers.add(new FortiAuthenticatorDiscoveryDriver());
        cliDiscoveryDrivers.add(new OpengearInfrastructureManagerDiscoveryDriver());
        cliDiscoveryDrivers.add(new DasanDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeWlcDiscoveryDriver());
        cliDiscoveryDrivers.add(new EnterasysSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new ExtremeSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new MetaswitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new SnrSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new BdcomOltDiscoveryDriver());
        cliDiscoveryDrivers.add(new RibbonApolloDiscoveryDriver());
        cliDiscoveryDrivers.add(new CheckpointSmbGatewayDiscoveryDriver());
        cliDiscoveryDrivers.add(new CheckpointSecurityGatewayDiscoveryDriver());
        cliDiscoveryDrivers.add(new CheckpointSecurityManagementServerDiscoveryDriver());
        cliDiscoveryDrivers.add(new CheckpointVsxDiscoveryDriver());
        cliDiscoveryDrivers.add(new NetappSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new CienaSaos2DiscoveryDriver());
        cliDiscoveryDrivers.add(new OpengearManagementGatewayDiscoveryDriver());
        cliDiscoveryDrivers.add(new RiverbedSteelHeadDiscoveryDriver());
        cliDiscoveryDrivers.add(new MrvOptiDriverDiscoveryDriver());
        cliDiscoveryDrivers.add(new CiscoSdWanDiscoveryDriver());
        cliDiscoveryDrivers.add(new RadCarrierSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new AditDiscoveryDriver());
        cliDiscoveryDrivers.add(new AudiocodesMpDiscoveryDriver());
        cliDiscoveryDrivers.add(new UbntEdgeswitchXDiscoveryDriver());
        cliDiscoveryDrivers.add(new DraytekVigorSwitchDiscoveryDriver());
        cliDiscoveryDrivers.add(new AdtranTaDiscoveryDriver());
        cliDiscoveryDrivers.add(new Zyxel1900SeriesDiscoveryDriver());
        // Appending a new driver here puts it last in iteration order and leaves the position of
        // every existing entry unchanged. Inserting it higher up shifts every driver below it one
        // place later.
        cliDiscoveryDrivers.add(new LancomSwitchDiscoveryDriver());
    }

    /**
     * Returns the field itself, with no copy and no read-only wrapper, so every caller shares the
     * one set built in the constructor. Callers must treat it as read-only: adding or removing a
     * driver through this reference changes what every later caller sees for as long as the enum
     * class stays loaded. LinkedHashSet does no locking of its own, so the set stays consistent
     * across threads only while nobody changes it.
     */
    public Set<CliDiscoveryDriver> getCliDiscoveryDrivers() {
        return cliDiscoveryDrivers;
    }
}
