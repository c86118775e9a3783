/*
 * Builds one shared registry of text backup filters and hands it to TextBackupFilterUtils, which
 * turns it into a lookup from device type to filter. Loading this class creates the single
 * instance, whose constructor creates one object of each vendor filter class and adds it to a hash
 * set. TextBackupFilterUtils's static initializer then reads that set once, through getInstance
 * and getFilterSet, and stores each filter under every device type the filter reports. Filtering
 * requests go to that lookup, whether they come through this registry's filterDynamicContent or
 * through TextBackupFilterUtils directly. They either run the matching filter or return the backup
 * text unchanged. The lookup is built only once, so filtering uses the set's contents as they were
 * when TextBackupFilterUtils was first initialized.
 */
package software.pritanor.core.backup.filter.text;

import java.util.HashSet;
import java.util.Set;

import net.dravevan.business.backup.filters._static.text.TextBackupFilter;
import net.dravevan.business.backup.filters._static.text.TextBackupFilterUtils;
import net.dravevan.business.backup.filters._static.text.vendors._6wind._6windTurboRouterBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.a10.A10ThunderBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.accedian.AccedianBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.adit.AditBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.adtran.AdtranAosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.adva.AdvaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.alcatel.OmniswitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.alliedtelesis.AlliedwareBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.araknis.AraknisSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.arista.AristaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.array.ArrayBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.arris.ArrisCerBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.aruba.ArubaIapBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.aruba.ArubaWifiControllerBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.audiocodes.AudiocodesMediantBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.audiocodes.AudiocodesMpBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.aviat.AviatWtmBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.blondertongue.BlonderTongueCmtsBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.brocade.BrocadeFosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.brocade.BrocadeNosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.brocade.IronwareIcxMlxeBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.calix.CalixE7BackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.calix.CalixOccamosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cambium.CambiumBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.casa.CasaCmtsBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ciena.CienaSaosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoAsaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoCatosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoFirepowerBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoIeBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoIosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoIosXrBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoNxosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoSmbBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cisco.CiscoWlcBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.citrix.NetscalerBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cts.CtsFosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.cumulus.CumulusLinuxBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.datacom.DatacomBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dcn.DcnSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dell.DellFtosRtosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dell.DellNseriesBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dell.DellOs10BackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dell.DellPowerconnectBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dell.DellXseriesBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dlink.DlinkDxsBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dlink.DlinkSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.dragonwave.DragonwaveBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.draytek.DraytekBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.edgecore.EdgecoreSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.fiberhome.FiberhomeBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.fiberstore.FiberstoreBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.fibrolan.FibrolanBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.firebrick.FirebrickBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.fortinet.FortiWlcBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.fortinet.FortiosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.freenas.FreenasBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.gcom.GcomBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.h3c.H3cBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.halon.HalonSecurityrouterBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.harmonic.HarmonicBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.Hp1920sBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.HpBladeSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.HpBladesystemBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.HpMsaStorageBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.HpMsmControllerBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.ProcurveBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.StorefabricBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.hp.VirtualConnectBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.huawei.HuaweiSmartaxBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ignitenet.IgnitenetFusionswitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ignitenet.IgnitenetMetrolinqBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.infinet.InfinetBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.infoblox.InfobloxBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.iptube.IptubeBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.juniper.JunosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.lancom.LancomRouterBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.lancom.LancomSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.lenovo.LenovoNosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.meinberg.MeinbergLinuxBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.mellanox.MlnxosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.metamako.MetamakoBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.microsens.MicrosensBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.mikrotik.MikrotikBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.moxa.MoxaSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.netelastic.NetelasticBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.netgear.NetgearMseriesBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.netonix.NetonixSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.netscreen.ScreenosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.nokia.NokiaTimosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.nomadix.NomadixBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.omnitron.OmnitronRuggednetBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.opengear.OpengearBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.openwrt.OpenwrtBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.opnsense.OpnsenseBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.osnos.OcnosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.overture.OvertureBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.paloalto.PaloaltoBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.patton.PattonSmartnodeBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.perle.PerleBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.pfsense.Pfsense2xxBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.planet.PlanetBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.quanta.QuantaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ruckus.RuckusApBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ruckus.RuckusSmartosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.saftehnika.SafTehnikaLuminaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.siklu.SikluEtherhaulBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.siklu.SikluMultihaulBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.sonicwall.SonicosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.sophos.SophosUtmBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.telcosystems.TelcosystemsBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.tplink.TplinkSwitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.transition.TransitionBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.turris.TurrisOSBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ubnt.UbntEdgeOsBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ubnt.UbntEdgeswitchBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.ubnt.UbntUniversalBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.vyatta.VyattaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.vyos.VyosBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.watchguard.WatchguardFirewareBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.zhone.ZhoneMxkBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.zte.ZteZxaBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.zte.ZteZxr10BackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.zyxel.ZywallBackupFilter;
import net.dravevan.business.backup.filters._static.text.vendors.zyxel.ZyxelSwitchBackupFilter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.pritanor.core_api.shared.DeviceType;

/**
 * Holds the supported text backup filters, registered on construction, for use by the
 * TextBackupFilterUtils.
 */
public final class TextBackupFilterRegistry {

    /**
     * Must stay declared before instance. Static fields are initialized in textual order, and the
     * constructor run by instance's initializer logs through this field. If instance were moved
     * above it, log would still be null when the constructor runs, and the debug call would throw
     * a NullPointerException during class initialization.
     */
    private static final Logger log = LoggerFactory.getLogger(TextBackupFilterRegistry.class);

    /**
     * Created eagerly when the class is initialized. That happens on the first getInstance call,
     * including the one made from TextBackupFilterUtils's static block. The JVM runs this
     * initialization once per class loader and makes other threads wait until it finishes, so they
     * only see the registry after the constructor has filled the set. If any filter constructor
     * throws here, class initialization fails, and every later use of this class fails as well.
     */
    private static final TextBackupFilterRegistry instance = new TextBackupFilterRegistry();

    /**
     * Filled only by the constructor. Because it is a HashSet, iterating it does not follow the
     * order of the add calls below. This matters because TextBackupFilterUtils puts filters into
     * its device-type map in iteration order, and a later put replaces an earlier one. So if two
     * filters report the same device type, the filter iterated last wins, and where its add call
     * sits here does not decide which one that is.
     */
    private final Set<TextBackupFilter> filterSet = new HashSet<>();

    /**
     * Private, so the static instance is the only registry that exists. Each filter is therefore
     * created once per class initialization. The same object is then kept in
     * TextBackupFilterUtils's map and reused for every backup of each device type it covers.
     */
    private TextBackupFilterRegistry() {
        // Printed once per class initialization, because this constructor is reached only from the
        // instance field's initializer.
        log.debug("Loading text backup dynamic content filters");

        // One add call follows for each of 125 filter classes. Their order does not decide which
        // filter handles a device type, as explained at the field. A filter that reports an empty
        // set of applicable device types is still held in this set. However, TextBackupFilterUtils
        // never maps it, so filterDynamicContent never reaches it.
        this.filterSet.add(new H3cBackupFilter());
        this.filterSet.add(new A10ThunderBackupFilter());
        this.filterSet.add(new AdtranAosBackupFilter());
        this.filterSet.add(new AlliedwareBackupFilter());
        this.filterSet.add(new AraknisSwitchBackupFilter());
        this.filterSet.add(new AristaBackupFilter());
        this.filterSet.add(new ArubaIapBackupFilter());
        this.filterSet.add(new ArubaWifiControllerBackupFilter());
        this.filterSet.add(new AudiocodesMediantBackupFilter());
        this.filterSet.add(new AudiocodesMpBackupFilter());
        this.filterSet.add(new BrocadeFosBackupFilter());
        this.filterSet.add(new BrocadeNosBackupFilter());
        this.filterSet.add(new IronwareIcxMlxeBackupFilter());
        this.filterSet.add(new CalixE7BackupFilter());
        this.filterSet.add(new CalixOccamosBackupFilter());
        this.filterSet.add(new CambiumBackupFilter());
        this.filterSet.add(new CienaSaosBackupFilter());
        this.filterSet.add(new CiscoAsaBackupFilter());
        this.filterSet.add(new CiscoFirepowerBackupFilter());
        this.filterSet.add(new CiscoIeBackupFilter());
        this.filterSet.add(new CiscoIosBackupFilter());
        this.filterSet.add(new CiscoIosXrBackupFilter());
        this.filterSet.add(new CiscoNxosBackupFilter());
        this.filterSet.add(new CiscoSmbBackupFilter());
        this.filterSet.add(new CiscoWlcBackupFilter());
        this.filterSet.add(new CtsFosBackupFilter());
        this.filterSet.add(new NetscalerBackupFilter());
        this.filterSet.add(new CumulusLinuxBackupFilter());
        this.filterSet.add(new DcnSwitchBackupFilter());
        this.filterSet.add(new DellNseriesBackupFilter());
        this.filterSet.add(new DellXseriesBackupFilter());
        this.filterSet.add(new DellOs10BackupFilter());
        this.filterSet.add(new DellPowerconnectBackupFilter());
        this.filterSet.add(new DellFtosRtosBackupFilter());
        this.filterSet.add(new DlinkSwitchBackupFilter());
        this.filterSet.add(new DragonwaveBackupFilter());
        this.filterSet.add(new DraytekBackupFilter());
        this.filterSet.add(new EdgecoreSwitchBackupFilter());
        this.filterSet.add(new FiberstoreBackupFilter());
        this.filterSet.add(new FirebrickBackupFilter());
        this.filterSet.add(new FortiosBackupFilter());
        this.filterSet.add(new GcomBackupFilter());
        this.filterSet.add(new HalonSecurityrouterBackupFilter());
        this.filterSet.add(new HarmonicBackupFilter());
        this.filterSet.add(new Hp1920sBackupFilter());
        this.filterSet.add(new HpBladeSwitchBackupFilter());
        this.filterSet.add(new HpBladesystemBackupFilter());
        this.filterSet.add(new HpMsaStorageBackupFilter());
        this.filterSet.add(new HpMsmControllerBackupFilter());
        this.filterSet.add(new StorefabricBackupFilter());
        this.filterSet.add(new VirtualConnectBackupFilter());
        this.filterSet.add(new IgnitenetFusionswitchBackupFilter());
        this.filterSet.add(new IgnitenetMetrolinqBackupFilter());
        this.filterSet.add(new InfinetBackupFilter());
        this.filterSet.add(new JunosBackupFilter());
        this.filterSet.add(new LancomSwitchBackupFilter());
        this.filterSet.add(new LancomRouterBackupFilter());
        this.filterSet.add(new LenovoNosBackupFilter());
        this.filterSet.add(new MetamakoBackupFilter());
        this.filterSet.add(new MikrotikBackupFilter());
        this.filterSet.add(new MlnxosBackupFilter());
        this.filterSet.add(new NetonixSwitchBackupFilter());
        this.filterSet.add(new NomadixBackupFilter());
        this.filterSet.add(new ScreenosBackupFilter());
        this.filterSet.add(new NokiaTimosBackupFilter());
        this.filterSet.add(new OcnosBackupFilter());
        this.filterSet.add(new OmniswitchBackupFilter());
        this.filterSet.add(new PaloaltoBackupFilter());
        this.filterSet.add(new PattonSmartnodeBackupFilter());
        this.filterSet.add(new Pfsense2xxBackupFilter());
        this.filterSet.add(new PlanetBackupFilter());
        this.filterSet.add(new ProcurveBackupFilter());
        this.filterSet.add(new QuantaBackupFilter());
        this.filterSet.add(new RuckusApBackupFilter());
        this.filterSet.add(new RuckusSmartosBackupFilter());
        this.filterSet.add(new SikluEtherhaulBackupFilter());
        this.filterSet.add(new SonicosBackupFilter());
        this.filterSet.add(new SophosUtmBackupFilter());
        this.filterSet.add(new TelcosystemsBackupFilter());
        this.filterSet.add(new TplinkSwitchBackupFilter());
        this.filterSet.add(new TurrisOSBackupFilter());
        this.filterSet.add(new UbntEdgeOsBackupFilter());
        this.filterSet.add(new UbntEdgeswitchBackupFilter());
        this.filterSet.add(new UbntUniversalBackupFilter());
        this.filterSet.add(new VyattaBackupFilter());
        this.filterSet.add(new VyosBackupFilter());
        this.filterSet.add(new WatchguardFirewareBackupFilter());
        this.filterSet.add(new ZteZxr10BackupFilter());
        this.filterSet.add(new ZyxelSwitchBackupFilter());
        this.filterSet.add(new ZywallBackupFilter());
        this.filterSet.add(new CasaCmtsBackupFilter());
        this.filterSet.add(new ZhoneMxkBackupFilter());
        this.filterSet.add(new BlonderTongueCmtsBackupFilter());
        this.filterSet.add(new OmnitronRuggednetBackupFilter());
        this.filterSet.add(new MoxaSwitchBackupFilter());
        this.filterSet.add(new ArrisCerBackupFilter());
        this.filterSet.add(new OpnsenseBackupFilter());
        this.filterSet.add(new HuaweiSmartaxBackupFilter());
        this.filterSet.add(new ZteZxaBackupFilter());
        this.filterSet.add(new AviatWtmBackupFilter());
        this.filterSet.add(new FortiWlcBackupFilter());
        this.filterSet.add(new InfobloxBackupFilter());
        this.filterSet.add(new PerleBackupFilter());
        this.filterSet.add(new FreenasBackupFilter());
        this.filterSet.add(new MeinbergLinuxBackupFilter());
        this.filterSet.add(new AdvaBackupFilter());
        this.filterSet.add(new _6windTurboRouterBackupFilter());
        this.filterSet.add(new NetgearMseriesBackupFilter());
        this.filterSet.add(new DatacomBackupFilter());
        this.filterSet.add(new SikluMultihaulBackupFilter());
        this.filterSet.add(new FiberhomeBackupFilter());
        this.filterSet.add(new AditBackupFilter());
        this.filterSet.add(new DlinkDxsBackupFilter());
        this.filterSet.add(new MicrosensBackupFilter());
        this.filterSet.add(new OpenwrtBackupFilter());
        this.filterSet.add(new SafTehnikaLuminaBackupFilter());
        this.filterSet.add(new OvertureBackupFilter());
        this.filterSet.add(new IptubeBackupFilter());
        this.filterSet.add(new FibrolanBackupFilter());
        this.filterSet.add(new AccedianBackupFilter());
        this.filterSet.add(new TransitionBackupFilter());
        this.filterSet.add(new OpengearBackupFilter());
        this.filterSet.add(new ArrayBackupFilter());
        this.filterSet.add(new NetelasticBackupFilter());
        // To support another device family, import its filter class and add one more call in this
        // constructor. The filter's own getApplicableDeviceTypes result alone decides which device
        // types it serves. Adding it here rather than later through getFilterSet matters. The
        // constructor finishes before TextBackupFilterUtils can read the set, but anything added
        // after that class is initialized never enters its lookup.
        this.filterSet.add(new CiscoCatosBackupFilter());
    }

    /**
     * Returns the eagerly created registry. The first call triggers class initialization and
     * therefore the constructor. Later calls return the same object without any further work.
     */
    public static TextBackupFilterRegistry getInstance() {
        return instance;
    }

    /**
     * Returns the field itself rather than a copy, so callers see the live set and can change it.
     * TextBackupFilterUtils iterates it exactly once, in its static initializer. Additions or
     * removals made after that point change what this method returns, but not which filter
     * filterDynamicContent applies.
     */
    public Set<TextBackupFilter> getFilterSet() {
        return this.filterSet;
    }

    /**
     * Filters the dynamic content of a text backup with the filter registered for its device type.
     *
     * @return the filtered backup, or the original if no filter applies to the device type
     */
    public String filterDynamicContent(DeviceType deviceType, String original) {
        // Delegates to TextBackupFilterUtils, whose first use builds its device-type map from this
        // registry's set; by then this class is already initialized, so getInstance returns the
        // filled registry. The lookup is a plain HashMap get. For example, suppose one filter's
        // getApplicableDeviceTypes returns A and B, so both map to it. A call with A or B runs
        // that filter's filterDynamicContent on the text. A call with a type no filter reported,
        // say C, returns the original reference untouched, and that includes returning null when
        // the original is null.
        return TextBackupFilterUtils.filterDynamicContent(deviceType, original);
    }
}
