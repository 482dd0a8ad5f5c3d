/*
 * Builds a name-keyed registry of job-listing sources once, when the class is first used, and
 * serves lookups from it. The static block fixes the two Source filter flags, then adds sources in
 * blocks guarded by those flags. Both addToMap overloads feed every source into one TreeMap keyed
 * by getName(). The map is therefore iterated in ascending name order, and a later source with a
 * name already present replaces the earlier one. Callers read it through getByName for a single
 * source or getSourceMap for the whole set.
 */
package com.lanrevo.android.jobfinder;

import com.lanrevo.android.jobfinder.model.source.Source;
import com.lanrevo.android.jobfinder.model.source.html.CollegeRecruiter;
import com.lanrevo.android.jobfinder.model.source.html.DaijobJp;
import com.lanrevo.android.jobfinder.model.source.html.Dribbble;
import com.lanrevo.android.jobfinder.model.source.html.FreelanceRu;
import com.lanrevo.android.jobfinder.model.source.html.FreelanceUa;
import com.lanrevo.android.jobfinder.model.source.html.FreelancehuntUa;
import com.lanrevo.android.jobfinder.model.source.html.HasJobIN;
import com.lanrevo.android.jobfinder.model.source.html.InfoJobsBr;
import com.lanrevo.android.jobfinder.model.source.html.JobboerseDE;
import com.lanrevo.android.jobfinder.model.source.html.Jobkorea;
import com.lanrevo.android.jobfinder.model.source.html.KadrofRu;
import com.lanrevo.android.jobfinder.model.source.html.Linkedin;
import com.lanrevo.android.jobfinder.model.source.html.PchelNetRu;
import com.lanrevo.android.jobfinder.model.source.html.PostJobFree;
import com.lanrevo.android.jobfinder.model.source.html.ProjectsCoId;
import com.lanrevo.android.jobfinder.model.source.html.Weblancer;
import com.lanrevo.android.jobfinder.model.source.html.ZipRecruiter;
import com.lanrevo.android.jobfinder.model.source.json.AarpUS;
import com.lanrevo.android.jobfinder.model.source.json.Adzuna;
import com.lanrevo.android.jobfinder.model.source.json.AllfreelancersSu;
import com.lanrevo.android.jobfinder.model.source.json.ArbeitsagenturDE;
import com.lanrevo.android.jobfinder.model.source.json.Careerjet;
import com.lanrevo.android.jobfinder.model.source.json.DevITJobs;
import com.lanrevo.android.jobfinder.model.source.json.DevJobsDe;
import com.lanrevo.android.jobfinder.model.source.json.Findwork;
import com.lanrevo.android.jobfinder.model.source.json.FreeWorkFr;
import com.lanrevo.android.jobfinder.model.source.json.Freelance;
import com.lanrevo.android.jobfinder.model.source.json.FreelanceNl;
import com.lanrevo.android.jobfinder.model.source.json.Freelancer;
import com.lanrevo.android.jobfinder.model.source.json.Freelancermap;
import com.lanrevo.android.jobfinder.model.source.json.Gulp;
import com.lanrevo.android.jobfinder.model.source.json.HabrCareerRu;
import com.lanrevo.android.jobfinder.model.source.json.HeadHunter;
import com.lanrevo.android.jobfinder.model.source.json.HeyJobsDe;
import com.lanrevo.android.jobfinder.model.source.json.ITJobsPt;
import com.lanrevo.android.jobfinder.model.source.json.IlanceEU;
import com.lanrevo.android.jobfinder.model.source.json.JobindexDk;
import com.lanrevo.android.jobfinder.model.source.json.JobliftDe;
import com.lanrevo.android.jobfinder.model.source.json.Jobs2CareersUS;
import com.lanrevo.android.jobfinder.model.source.json.JobsCh;
import com.lanrevo.android.jobfinder.model.source.json.JobsInNetwork;
import com.lanrevo.android.jobfinder.model.source.json.Jooble;
import com.lanrevo.android.jobfinder.model.source.json.KarriereAt;
import com.lanrevo.android.jobfinder.model.source.json.LandingJobs;
import com.lanrevo.android.jobfinder.model.source.json.MustakbilPk;
import com.lanrevo.android.jobfinder.model.source.json.NaukriIn;
import com.lanrevo.android.jobfinder.model.source.json.RabotaUa;
import com.lanrevo.android.jobfinder.model.source.json.ReedCoUk;
import com.lanrevo.android.jobfinder.model.source.json.RubrainRu;
import com.lanrevo.android.jobfinder.model.source.json.ShineIn;
import com.lanrevo.android.jobfinder.model.source.json.SimplyHired;
import com.lanrevo.android.jobfinder.model.source.json.StellenOnlineDE;
import com.lanrevo.android.jobfinder.model.source.json.TheMuse;
import com.lanrevo.android.jobfinder.model.source.html.TruelancerOld;
import com.lanrevo.android.jobfinder.model.source.json.USAJobs;
import com.lanrevo.android.jobfinder.model.source.json.WeAreDevelopers;
import com.lanrevo.android.jobfinder.model.source.json.Workana;
import com.lanrevo.android.jobfinder.model.source.json.WorkingNomads;
import com.lanrevo.android.jobfinder.model.source.json.YouDoRu;
import com.lanrevo.android.jobfinder.model.source.json.extra.JobStreet;
import com.lanrevo.android.jobfinder.model.source.json.extra.JobsDB;
import com.lanrevo.android.jobfinder.model.source.json.extra.Seek;
import com.lanrevo.android.jobfinder.model.source.xml.ClearedConnectionsUS;
import com.lanrevo.android.jobfinder.model.source.xml.ElutaCa;
import com.lanrevo.android.jobfinder.model.source.xml.Jobicy;
import com.lanrevo.android.jobfinder.model.source.xml.Jobspresso;
import com.lanrevo.android.jobfinder.model.source.xml.Monster;
import com.lanrevo.android.jobfinder.model.source.xml.NexxtUS;
import com.lanrevo.android.jobfinder.model.source.xml.RemoteOk;
import com.lanrevo.android.jobfinder.model.source.xml.VirtualVocationsUS;
import com.lanrevo.android.jobfinder.model.source.xml.WeWorkRemotely;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Config {
    /**
     * TreeMap with natural String ordering: getSourceMap callers see names sorted ascending, and a
     * null name passed to put or get throws NullPointerException.
     */
    private static final Map<String, Source> sourceMap = new TreeMap<>();

    static {
        // The flags are set before any check so the three guarded blocks below test the values
        // chosen here, not whatever Source held before.
        Source.setONLY_FREELANCE(false);
        Source.setONLY_USA(false);
        // General set, used when neither flag is set; the freelance and USA blocks below are
        // separate ifs, so they can also run and add to the same map.
        if (!Source.isONLY_FREELANCE() && !Source.isONLY_USA()) {
            addToMap(new AarpUS());
            addToMap(new Careerjet());
            addToMap(new CollegeRecruiter());
            addToMap(new DaijobJp());
            addToMap(new Dribbble());
            addToMap(new ElutaCa());
            addToMap(new Findwork());
            addToMap(new Gulp());
            addToMap(new HabrCareerRu());
            addToMap(new HasJobIN());
            addToMap(new HeyJobsDe());
            addToMap(new InfoJobsBr());
            addToMap(new ITJobsPt());
            addToMap(new JobboerseDE());
            addToMap(new JobindexDk());
            addToMap(new Jobkorea());
            addToMap(new JobliftDe());
            addToMap(new JobsCh());
            addToMap(new Jobs2CareersUS());
            addToMap(new JobsInNetwork());
            addToMap(new Jobspresso());
            addToMap(new KarriereAt());
            addToMap(new Linkedin());
            addToMap(new LandingJobs());
            addToMap(new MustakbilPk());
            addToMap(new NaukriIn());
            addToMap(new NexxtUS());
            addToMap(new PostJobFree());
            addToMap(new RabotaUa());
            addToMap(new ReedCoUk());
            addToMap(new TheMuse());
            addToMap(new USAJobs());
            addToMap(new VirtualVocationsUS());
            addToMap(new WeAreDevelopers());
            addToMap(new WorkingNomads());
            addToMap(new ZipRecruiter());
            // Multi-source providers contribute every entry of their list, each under its own
            // name, through the private List overload.
            addToMap(Adzuna.getSourceList());
            addToMap(HeadHunter.getSourceList());
            addToMap(JobStreet.getSourceList());
            addToMap(JobsDB.getSourceList());
            addToMap(Jooble.getSourceList());
            addToMap(DevITJobs.getSourceList());
            addToMap(Monster.getSourceList());
            addToMap(SimplyHired.getSourceList());
            addToMap(Seek.getSourceList());
            // Single sources and lists are mixed in one map, so a list entry whose name matches an
            // earlier single source would overwrite it.
            addToMap(new ShineIn());
            addToMap(new StellenOnlineDE());
            addToMap(new ClearedConnectionsUS());
            addToMap(new FreeWorkFr());
            addToMap(new ArbeitsagenturDE());
            addToMap(new DevJobsDe());
        }
        // Shares several sources with the general block, such as Careerjet, Gulp and Linkedin. If
        // both blocks ran, each shared name would keep the instance added last.
        if (Source.isONLY_FREELANCE()) {
            addToMap(new AllfreelancersSu());
            addToMap(new Careerjet());
            addToMap(new Dribbble());
            addToMap(new FreelancehuntUa());
            addToMap(new Freelancer());
            addToMap(new FreelanceRu());
            addToMap(new FreelanceUa());
            addToMap(new Gulp());
            addToMap(new ITJobsPt());
            addToMap(new Jobkorea());
            addToMap(new JobsCh());
            addToMap(new JobsInNetwork());
            addToMap(new Jobspresso());
            addToMap(new KadrofRu());
            addToMap(new Linkedin());
            addToMap(new MustakbilPk());
            addToMap(new PchelNetRu());
            addToMap(new ProjectsCoId());
            addToMap(new RemoteOk());
            addToMap(new RubrainRu());
            addToMap(new TruelancerOld());
            addToMap(new VirtualVocationsUS());
            addToMap(new Weblancer());
            addToMap(new WeWorkRemotely());
            addToMap(new Workana());
            addToMap(new WorkingNomads());
            addToMap(new YouDoRu());
            // Freelancermap and Freelance are only added in this block, not in the general one.
            addToMap(Freelancermap.getSourceList());
            addToMap(Adzuna.getSourceList());
            addToMap(JobStreet.getSourceList());
            addToMap(JobsDB.getSourceList());
            addToMap(Jooble.getSourceList());
            addToMap(Seek.getSourceList());
            addToMap(Freelance.getSourceList());
            addToMap(SimplyHired.getSourceList());
            addToMap(new IlanceEU());
            addToMap(new FreelanceNl());
            addToMap(new FreeWorkFr());
            addToMap(new ArbeitsagenturDE());
            addToMap(new DevJobsDe());
        }
        // This block is not exclusive of the freelance block: with both flags set, the map holds
        // the union of both, and any shared names keep the instance added here.
        if (Source.isONLY_USA()) {
            addToMap(new AarpUS());
            addToMap(new Dribbble());
            addToMap(new Careerjet());
            addToMap(new ClearedConnectionsUS());
            addToMap(new Findwork());
            addToMap(new Jobs2CareersUS());
            addToMap(new Jobspresso());
            addToMap(new Linkedin());
            addToMap(new NexxtUS());
            addToMap(new PostJobFree());
            addToMap(new USAJobs());
            addToMap(new VirtualVocationsUS());
            addToMap(new WeWorkRemotely());
            addToMap(new WorkingNomads());
            // Only the first entry of each provider list is used for the USA set; an empty list
            // would make get(0) throw IndexOutOfBoundsException during class initialisation.
            addToMap(DevITJobs.getSourceList().get(0));
            addToMap(Jooble.getSourceList().get(0));
            addToMap(SimplyHired.getSourceList().get(0));
            addToMap(new CollegeRecruiter());
            addToMap(Monster.getSourceList().get(0));
            addToMap(new Jobicy());
            addToMap(new TheMuse());
        }
    }

    /**
     * Keys each source by its getName() result, so adding two sources with equal names keeps only
     * the second. Public, so sources can also be added after the static block has run.
     */
    public static void addToMap(Source source) {
        sourceMap.put(source.getName(), source);
    }

    /**
     * Loops the list through the single-source overload so list entries follow the same
     * replace-on-duplicate rule.
     */
    private static void addToMap(List<Source> list) {
        for (Source source : list) {
            addToMap(source);
        }
    }

    /**
     * Returns null when no source was registered under that name, for example a name whose source
     * the active flags left out.
     */
    public static Source getByName(String str) {
        return sourceMap.get(str);
    }

    /**
     * Returns the registry map itself, not a copy, so changes made through it affect every later
     * getByName call.
     */
    public static Map<String, Source> getSourceMap() {
        return sourceMap;
    }
}
