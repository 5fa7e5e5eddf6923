/*
 * Holds one record of per-activity settings as plain text, on top of the DBFlow BaseModel type.
 * Each activity has its own public String field, and each field has a getter and a setter. The
 * getters and setters only read and write that field, so direct field access and the accessors
 * reach the same storage. Nothing here checks, converts or links the values: each field is
 * independent, starts as null, and keeps whatever reference was last written. toString flattens
 * the id and every field into a single debug line. The inherited BaseModel calls are the only link
 * to the database.
 */
package com.norsavo.blewatch.base.db.dbModel;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * Extends DBFlow's BaseModel, so instances inherit its save, update, delete and load calls. Those
 * calls work through the model adapter the library holds for this class. Fields are public with no
 * annotations or logic of their own, so any code holding an instance can change its state without
 * passing through the accessors below.
 */
public class SportConfigData extends BaseModel {
    /**
     * Every instance starts with id 2 and keeps it unless a caller assigns the public field
     * directly, because no getter or setter exists for it. Two instances built without touching id
     * therefore carry the same id value. The toString output begins with this value.
     */
    public long id = 2;
    /**
     * From here to the end of the field list there is one String per activity, one per line, all
     * defaulting to null. Their order here is the order the getter/setter pairs and the toString
     * entries follow. A field added or removed in this block needs the matching accessor pair and
     * toString entry added or removed too, or the debug output silently drifts from the real
     * state.
     */
    public String outdoorruning;
    public String outdoorcycle;
    public String jumprope;
    public String swim;
    public String badminton;
    public String tabletennis;
    public String tennis;
    public String climbing;
    public String hiking;
    public String basketball;
    public String football;
    public String baseball;
    public String volleyball;
    public String cricket;
    public String rugby;
    public String hockey;
    public String dance;
    public String indoorcycle;
    public String yoga;
    public String situp;
    public String treadmill;
    public String gymnastic;
    public String boating;
    public String jumpingjack;
    public String freetrainning;
    public String outdoorwalk;
    public String indoorrun;
    public String strengthtraining;
    public String marktimie;
    public String hourse;
    public String ellipticalmachine;
    public String taichi;
    public String shuttlecock;
    public String boxing;
    public String walking;
    public String trailrunning;
    public String skiing;
    public String icehockey;
    public String taekwondo;
    /**
     * Unlike its neighbours this field name starts with a capital letter. Its getter and setter
     * therefore keep that casing after the get/set prefix, and the toString label repeats the
     * capitalised spelling exactly.
     */
    public String Vo2Maxtest;
    public String rowingmaching;
    public String strollingmachine;
    public String athletics;
    public String abdominaltraining;
    public String karate;
    public String relax;
    public String crosseducation;
    public String pilates;
    public String crosstie;
    public String functionaltraining;
    public String physicaltraining;
    public String archery;
    public String flexibility;
    public String mixox;
    public String latin;
    public String streetdance;
    public String freesparring;
    public String barre;
    /**
     * Also capitalised, like Vo2Maxtest; its toString label uses the same spelling. Any tool that
     * maps field names to text keys character by character will see this capital letter as part of
     * the name.
     */
    public String Aussiefootball;
    public String martialart;
    public String stairs;
    public String handball;
    public String bowling;
    public String squash;
    public String curling;
    public String hunting;
    public String snowboarding;
    public String leisuresports;
    public String americanfootball;
    public String handtrolley;
    public String fishing;
    public String discsports;
    public String golf;
    public String folkdance;
    public String alpineskiing;
    public String sportonsnow;
    public String slowmeditation;
    public String coreexercise;
    public String skating;
    public String bodybuilding;
    public String settingupexercise;
    public String groupcallisthenics;
    public String kwandoaerobics;
    public String laorosse;
    public String fasciatorelax;
    public String wrestling;
    public String fencing;
    public String softball;
    public String horizontalbar;
    public String parallelbars;
    public String rollerskating;
    public String hulahoop;
    public String darts;
    public String pickleball;
    public String hilt;
    public String shooting;
    public String judo;
    public String trampoline;
    public String airwalker;
    public String balancecar;
    public String parkour;
    public String diving;
    public String surfing;
    public String fnorkeling;
    public String pullup;
    public String pushup;
    public String planking;
    public String rockclimbing;
    public String hightjump;
    public String bungeejumping;
    public String longjump;
    /**
     * Last field of the list, so its entry is also the last one toString writes before the closing
     * brace.
     */
    public String marathon;

    /**
     * Returns the stored reference as it is, so the result is null until a setter or a direct
     * field write has run. Each getter below follows the same shape and has no fallback or default
     * beyond null.
     */
    public String getOutdoorruning() {
        return outdoorruning;
    }

    /**
     * Stores the given reference with no check, so null, an empty string or the same text used in
     * other fields are all kept as given. Writing the public field directly has exactly the same
     * effect. Each setter below behaves this way and touches only its own field.
     */
    public void setOutdoorruning(String outdoorruning) {
        this.outdoorruning = outdoorruning;
    }

    public String getOutdoorcycle() {
        return outdoorcycle;
    }

    public void setOutdoorcycle(String outdoorcycle) {
        this.outdoorcycle = outdoorcycle;
    }

    public String getJumprope() {
        return jumprope;
    }

    public void setJumprope(String jumprope) {
        this.jumprope = jumprope;
    }

    public String getSwim() {
        return swim;
    }

    public void setSwim(String swim) {
        this.swim = swim;
    }

    public String getBadminton() {
        return badminton;
    }

    public void setBadminton(String badminton) {
        this.badminton = badminton;
    }

    public String getTabletennis() {
        return tabletennis;
    }

    public void setTabletennis(String tabletennis) {
        this.tabletennis = tabletennis;
    }

    public String getTennis() {
        return tennis;
    }

    public void setTennis(String tennis) {
        this.tennis = tennis;
    }

    public String getClimbing() {
        return climbing;
    }

    public void setClimbing(String climbing) {
        this.climbing = climbing;
    }

    public String getHiking() {
        return hiking;
    }

    public void setHiking(String hiking) {
        this.hiking = hiking;
    }

    /**
     * Getters and setters are plain pass-throughs, so reading a value right after writing it
     * returns the same String instance, not a copy.
     */
    public String getBasketball() {
        return basketball;
    }

    public void setBasketball(String basketball) {
        this.basketball = basketball;
    }

    public String getFootball() {
        return football;
    }

    public void setFootball(String football) {
        this.football = football;
    }

    public String getBaseball() {
        return baseball;
    }

    public void setBaseball(String baseball) {
        this.baseball = baseball;
    }

    public String getVolleyball() {
        return volleyball;
    }

    public void setVolleyball(String volleyball) {
        this.volleyball = volleyball;
    }

    public String getCricket() {
        return cricket;
    }

    public void setCricket(String cricket) {
        this.cricket = cricket;
    }

    public String getRugby() {
        return rugby;
    }

    public void setRugby(String rugby) {
        this.rugby = rugby;
    }

    public String getHockey() {
        return hockey;
    }

    public void setHockey(String hockey) {
        this.hockey = hockey;
    }

    public String getDance() {
        return dance;
    }

    public void setDance(String dance) {
        this.dance = dance;
    }

    public String getIndoorcycle() {
        return indoorcycle;
    }

    public void setIndoorcycle(String indoorcycle) {
        this.indoorcycle = indoorcycle;
    }

    public String getYoga() {
        return yoga;
    }

    public void setYoga(String yoga) {
        this.yoga = yoga;
    }

    public String getSitup() {
        return situp;
    }

    public void setSitup(String situp) {
        this.situp = situp;
    }

    /**
     * None of these accessors is synchronized, and the fields are not volatile. A value set on one
     * thread has no ordering guarantee for a reader on another thread unless the caller adds its
     * own synchronisation.
     */
    public String getTreadmill() {
        return treadmill;
    }

    public void setTreadmill(String treadmill) {
        this.treadmill = treadmill;
    }

    public String getGymnastic() {
        return gymnastic;
    }

    public void setGymnastic(String gymnastic) {
        this.gymnastic = gymnastic;
    }

    public String getBoating() {
        return boating;
    }

    public void setBoating(String boating) {
        this.boating = boating;
    }

    public String getJumpingjack() {
        return jumpingjack;
    }

    public void setJumpingjack(String jumpingjack) {
        this.jumpingjack = jumpingjack;
    }

    public String getFreetrainning() {
        return freetrainning;
    }

    public void setFreetrainning(String freetrainning) {
        this.freetrainning = freetrainning;
    }

    public String getOutdoorwalk() {
        return outdoorwalk;
    }

    public void setOutdoorwalk(String outdoorwalk) {
        this.outdoorwalk = outdoorwalk;
    }

    public String getIndoorrun() {
        return indoorrun;
    }

    public void setIndoorrun(String indoorrun) {
        this.indoorrun = indoorrun;
    }

    public String getStrengthtraining() {
        return strengthtraining;
    }

    public void setStrengthtraining(String strengthtraining) {
        this.strengthtraining = strengthtraining;
    }

    /**
     * The accessor names track each field's exact spelling, so getMarktimie and setMarktimie pair
     * with the marktimie field. Renaming the field means renaming this pair and its toString label
     * together, or the three will disagree.
     */
    public String getMarktimie() {
        return marktimie;
    }

    public void setMarktimie(String marktimie) {
        this.marktimie = marktimie;
    }

    /**
     * Same pattern for hourse: the accessor name is built from the field name as it stands. That
     * keeps a bean-style property name identical to the field name.
     */
    public String getHourse() {
        return hourse;
    }

    public void setHourse(String hourse) {
        this.hourse = hourse;
    }

    public String getEllipticalmachine() {
        return ellipticalmachine;
    }

    public void setEllipticalmachine(String ellipticalmachine) {
        this.ellipticalmachine = ellipticalmachine;
    }

    public String getTaichi() {
        return taichi;
    }

    public void setTaichi(String taichi) {
        this.taichi = taichi;
    }

    public String getShuttlecock() {
        return shuttlecock;
    }

    public void setShuttlecock(String shuttlecock) {
        this.shuttlecock = shuttlecock;
    }

    public String getBoxing() {
        return boxing;
    }

    public void setBoxing(String boxing) {
        this.boxing = boxing;
    }

    public String getWalking() {
        return walking;
    }

    public void setWalking(String walking) {
        this.walking = walking;
    }

    public String getTrailrunning() {
        return trailrunning;
    }

    public void setTrailrunning(String trailrunning) {
        this.trailrunning = trailrunning;
    }

    public String getSkiing() {
        return skiing;
    }

    public void setSkiing(String skiing) {
        this.skiing = skiing;
    }

    public String getIcehockey() {
        return icehockey;
    }

    public void setIcehockey(String icehockey) {
        this.icehockey = icehockey;
    }

    public String getTaekwondo() {
        return taekwondo;
    }

    public void setTaekwondo(String taekwondo) {
        this.taekwondo = taekwondo;
    }

    public String getVo2Maxtest() {
        return Vo2Maxtest;
    }

    /**
     * The assignment has no this prefix and still reaches the field. The parameter starts with a
     * lower-case v while the field starts with a capital V, so the two names differ. If the
     * parameter were renamed to match the field exactly, this line would assign the parameter to
     * itself and leave the field unchanged.
     */
    public void setVo2Maxtest(String vo2Maxtest) {
        Vo2Maxtest = vo2Maxtest;
    }

    public String getRowingmaching() {
        return rowingmaching;
    }

    public void setRowingmaching(String rowingmaching) {
        this.rowingmaching = rowingmaching;
    }

    public String getStrollingmachine() {
        return strollingmachine;
    }

    public void setStrollingmachine(String strollingmachine) {
        this.strollingmachine = strollingmachine;
    }

    public String getAthletics() {
        return athletics;
    }

    public void setAthletics(String athletics) {
        this.athletics = athletics;
    }

    public String getAbdominaltraining() {
        return abdominaltraining;
    }

    public void setAbdominaltraining(String abdominaltraining) {
        this.abdominaltraining = abdominaltraining;
    }

    public String getKarate() {
        return karate;
    }

    public void setKarate(String karate) {
        this.karate = karate;
    }

    public String getRelax() {
        return relax;
    }

    public void setRelax(String relax) {
        this.relax = relax;
    }

    public String getCrosseducation() {
        return crosseducation;
    }

    public void setCrosseducation(String crosseducation) {
        this.crosseducation = crosseducation;
    }

    public String getPilates() {
        return pilates;
    }

    public void setPilates(String pilates) {
        this.pilates = pilates;
    }

    public String getCrosstie() {
        return crosstie;
    }

    public void setCrosstie(String crosstie) {
        this.crosstie = crosstie;
    }

    public String getFunctionaltraining() {
        return functionaltraining;
    }

    public void setFunctionaltraining(String functionaltraining) {
        this.functionaltraining = functionaltraining;
    }

    public String getPhysicaltraining() {
        return physicaltraining;
    }

    public void setPhysicaltraining(String physicaltraining) {
        this.physicaltraining = physicaltraining;
    }

    public String getArchery() {
        return archery;
    }

    public void setArchery(String archery) {
        this.archery = archery;
    }

    public String getFlexibility() {
        return flexibility;
    }

    public void setFlexibility(String flexibility) {
        this.flexibility = flexibility;
    }

    /**
     * Accessors for mixox follow the same naming rule as every other field. The getter returns
     * whatever string was last stored, and nothing here interprets or validates its content.
     */
    public String getMixox() {
        return mixox;
    }

    public void setMixox(String mixox) {
        this.mixox = mixox;
    }

    public String getLatin() {
        return latin;
    }

    public void setLatin(String latin) {
        this.latin = latin;
    }

    public String getStreetdance() {
        return streetdance;
    }

    public void setStreetdance(String streetdance) {
        this.streetdance = streetdance;
    }

    public String getFreesparring() {
        return freesparring;
    }

    public void setFreesparring(String freesparring) {
        this.freesparring = freesparring;
    }

    public String getBarre() {
        return barre;
    }

    public void setBarre(String barre) {
        this.barre = barre;
    }

    public String getAussiefootball() {
        return Aussiefootball;
    }

    /**
     * Same situation as setVo2Maxtest: the parameter differs from the capitalised field only by
     * its first letter. That difference is what lets the bare assignment target the field.
     * Matching the parameter name to the field would turn this into a self-assignment of the
     * parameter.
     */
    public void setAussiefootball(String aussiefootball) {
        Aussiefootball = aussiefootball;
    }

    public String getMartialart() {
        return martialart;
    }

    public void setMartialart(String martialart) {
        this.martialart = martialart;
    }

    public String getStairs() {
        return stairs;
    }

    public void setStairs(String stairs) {
        this.stairs = stairs;
    }

    public String getHandball() {
        return handball;
    }

    public void setHandball(String handball) {
        this.handball = handball;
    }

    public String getBowling() {
        return bowling;
    }

    public void setBowling(String bowling) {
        this.bowling = bowling;
    }

    public String getSquash() {
        return squash;
    }

    public void setSquash(String squash) {
        this.squash = squash;
    }

    public String getCurling() {
        return curling;
    }

    public void setCurling(String curling) {
        this.curling = curling;
    }

    public String getHunting() {
        return hunting;
    }

    public void setHunting(String hunting) {
        this.hunting = hunting;
    }

    public String getSnowboarding() {
        return snowboarding;
    }

    public void setSnowboarding(String snowboarding) {
        this.snowboarding = snowboarding;
    }

    public String getLeisuresports() {
        return leisuresports;
    }

    public void setLeisuresports(String leisuresports) {
        this.leisuresports = leisuresports;
    }

    public String getAmericanfootball() {
        return americanfootball;
    }

    public void setAmericanfootball(String americanfootball) {
        this.americanfootball = americanfootball;
    }

    public String getHandtrolley() {
        return handtrolley;
    }

    public void setHandtrolley(String handtrolley) {
        this.handtrolley = handtrolley;
    }

    public String getFishing() {
        return fishing;
    }

    public void setFishing(String fishing) {
        this.fishing = fishing;
    }

    public String getDiscsports() {
        return discsports;
    }

    public void setDiscsports(String discsports) {
        this.discsports = discsports;
    }

    public String getGolf() {
        return golf;
    }

    public void setGolf(String golf) {
        this.golf = golf;
    }

    public String getFolkdance() {
        return folkdance;
    }

    public void setFolkdance(String folkdance) {
        this.folkdance = folkdance;
    }

    public String getAlpineskiing() {
        return alpineskiing;
    }

    public void setAlpineskiing(String alpineskiing) {
        this.alpineskiing = alpineskiing;
    }

    public String getSportonsnow() {
        return sportonsnow;
    }

    public void setSportonsnow(String sportonsnow) {
        this.sportonsnow = sportonsnow;
    }

    public String getSlowmeditation() {
        return slowmeditation;
    }

    public void setSlowmeditation(String slowmeditation) {
        this.slowmeditation = slowmeditation;
    }

    public String getCoreexercise() {
        return coreexercise;
    }

    public void setCoreexercise(String coreexercise) {
        this.coreexercise = coreexercise;
    }

    public String getSkating() {
        return skating;
    }

    public void setSkating(String skating) {
        this.skating = skating;
    }

    public String getBodybuilding() {
        return bodybuilding;
    }

    public void setBodybuilding(String bodybuilding) {
        this.bodybuilding = bodybuilding;
    }

    public String getSettingupexercise() {
        return settingupexercise;
    }

    public void setSettingupexercise(String settingupexercise) {
        this.settingupexercise = settingupexercise;
    }

    public String getGroupcallisthenics() {
        return groupcallisthenics;
    }

    public void setGroupcallisthenics(String groupcallisthenics) {
        this.groupcallisthenics = groupcallisthenics;
    }

    public String getKwandoaerobics() {
        return kwandoaerobics;
    }

    public void setKwandoaerobics(String kwandoaerobics) {
        this.kwandoaerobics = kwandoaerobics;
    }

    /**
     * The laorosse pair reads and writes only its own field. Setting it has no effect on any other
     * activity field, and no aggregate or derived value is recalculated.
     */
    public String getLaorosse() {
        return laorosse;
    }

    public void setLaorosse(String laorosse) {
        this.laorosse = laorosse;
    }

    public String getFasciatorelax() {
        return fasciatorelax;
    }

    public void setFasciatorelax(String fasciatorelax) {
        this.fasciatorelax = fasciatorelax;
    }

    public String getWrestling() {
        return wrestling;
    }

    public void setWrestling(String wrestling) {
        this.wrestling = wrestling;
    }

    public String getFencing() {
        return fencing;
    }

    public void setFencing(String fencing) {
        this.fencing = fencing;
    }

    public String getSoftball() {
        return softball;
    }

    public void setSoftball(String softball) {
        this.softball = softball;
    }

    public String getHorizontalbar() {
        return horizontalbar;
    }

    public void setHorizontalbar(String horizontalbar) {
        this.horizontalbar = horizontalbar;
    }

    public String getParallelbars() {
        return parallelbars;
    }

    public void setParallelbars(String parallelbars) {
        this.parallelbars = parallelbars;
    }

    public String getRollerskating() {
        return rollerskating;
    }

    public void setRollerskating(String rollerskating) {
        this.rollerskating = rollerskating;
    }

    public String getHulahoop() {
        return hulahoop;
    }

    public void setHulahoop(String hulahoop) {
        this.hulahoop = hulahoop;
    }

    public String getDarts() {
        return darts;
    }

    public void setDarts(String darts) {
        this.darts = darts;
    }

    public String getPickleball() {
        return pickleball;
    }

    public void setPickleball(String pickleball) {
        this.pickleball = pickleball;
    }

    /**
     * hilt is stored like every other activity field, with no extra handling, so its getter and
     * setter carry no extra rules.
     */
    public String getHilt() {
        return hilt;
    }

    public void setHilt(String hilt) {
        this.hilt = hilt;
    }

    public String getShooting() {
        return shooting;
    }

    public void setShooting(String shooting) {
        this.shooting = shooting;
    }

    public String getJudo() {
        return judo;
    }

    public void setJudo(String judo) {
        this.judo = judo;
    }

    public String getTrampoline() {
        return trampoline;
    }

    public void setTrampoline(String trampoline) {
        this.trampoline = trampoline;
    }

    public String getAirwalker() {
        return airwalker;
    }

    public void setAirwalker(String airwalker) {
        this.airwalker = airwalker;
    }

    public String getBalancecar() {
        return balancecar;
    }

    public void setBalancecar(String balancecar) {
        this.balancecar = balancecar;
    }

    public String getParkour() {
        return parkour;
    }

    public void setParkour(String parkour) {
        this.parkour = parkour;
    }

    public String getDiving() {
        return diving;
    }

    public void setDiving(String diving) {
        this.diving = diving;
    }

    public String getSurfing() {
        return surfing;
    }

    public void setSurfing(String surfing) {
        this.surfing = surfing;
    }

    /**
     * The accessor name fnorkeling mirrors the field spelling, as with every other pair in this
     * class.
     */
    public String getFnorkeling() {
        return fnorkeling;
    }

    public void setFnorkeling(String fnorkeling) {
        this.fnorkeling = fnorkeling;
    }

    public String getPullup() {
        return pullup;
    }

    public void setPullup(String pullup) {
        this.pullup = pullup;
    }

    public String getPushup() {
        return pushup;
    }

    public void setPushup(String pushup) {
        this.pushup = pushup;
    }

    public String getPlanking() {
        return planking;
    }

    public void setPlanking(String planking) {
        this.planking = planking;
    }

    public String getRockclimbing() {
        return rockclimbing;
    }

    public void setRockclimbing(String rockclimbing) {
        this.rockclimbing = rockclimbing;
    }

    public String getHightjump() {
        return hightjump;
    }

    public void setHightjump(String hightjump) {
        this.hightjump = hightjump;
    }

    public String getBungeejumping() {
        return bungeejumping;
    }

    public void setBungeejumping(String bungeejumping) {
        this.bungeejumping = bungeejumping;
    }

    /**
     * Getter and setter for longjump keep the same declaration order as the fields. This holds
     * until the final marathon pair, which closes the list.
     */
    public String getLongjump() {
        return longjump;
    }

    public void setLongjump(String longjump) {
        this.longjump = longjump;
    }

    public String getMarathon() {
        return marathon;
    }

    /**
     * Last setter in the class. Like the others it accepts null, and a later toString will then
     * print that field as 'null'.
     */
    public void setMarathon(String marathon) {
        this.marathon = marathon;
    }

    @Override
    public String toString() {
        // Builds one line by string concatenation: the class name, then id unquoted, then each
        // field as name='value' in declaration order, separated by commas and closed with a brace.
        // A null field is written as 'null' inside quotes, so it reads the same as a stored
        // four-letter string "null". A value containing a single quote or a comma is not escaped,
        // so the output is meant for reading, not for parsing back. For example, a fresh instance
        // whose only change is setSwim("on") prints "SportConfigData{id=2, outdoorruning='null',
        // outdoorcycle='null', jumprope='null', swim='on', ..." and so on through marathon='null'.
        // Labels are fixed string literals, so renaming a field does not update its label here.
        return "SportConfigData{" +
                "id=" + id +
                ", outdoorruning='" + outdoorruning + '\'' +
                ", outdoorcycle='" + outdoorcycle + '\'' +
                ", jumprope='" + jumprope + '\'' +
                ", swim='" + swim + '\'' +
                ", badminton='" + badminton + '\'' +
                ", tabletennis='" + tabletennis + '\'' +
                ", tennis='" + tennis + '\'' +
                ", climbing='" + climbing + '\'' +
                ", hiking='" + hiking + '\'' +
                ", basketball='" + basketball + '\'' +
                ", football='" + football + '\'' +
                ", baseball='" + baseball + '\'' +
                ", volleyball='" + volleyball + '\'' +
                ", cricket='" + cricket + '\'' +
                ", rugby='" + rugby + '\'' +
                ", hockey='" + hockey + '\'' +
                ", dance='" + dance + '\'' +
                ", indoorcycle='" + indoorcycle + '\'' +
                ", yoga='" + yoga + '\'' +
                ", situp='" + situp + '\'' +
                ", treadmill='" + treadmill + '\'' +
                ", gymnastic='" + gymnastic + '\'' +
                ", boating='" + boating + '\'' +
                ", jumpingjack='" + jumpingjack + '\'' +
                ", freetrainning='" + freetrainning + '\'' +
                ", outdoorwalk='" + outdoorwalk + '\'' +
                ", indoorrun='" + indoorrun + '\'' +
                ", strengthtraining='" + strengthtraining + '\'' +
                ", marktimie='" + marktimie + '\'' +
                ", hourse='" + hourse + '\'' +
                ", ellipticalmachine='" + ellipticalmachine + '\'' +
                ", taichi='" + taichi + '\'' +
                ", shuttlecock='" + shuttlecock + '\'' +
                ", boxing='" + boxing + '\'' +
                ", walking='" + walking + '\'' +
                ", trailrunning='" + trailrunning + '\'' +
                ", skiing='" + skiing + '\'' +
                ", icehockey='" + icehockey + '\'' +
                ", taekwondo='" + taekwondo + '\'' +
                ", Vo2Maxtest='" + Vo2Maxtest + '\'' +
                ", rowingmaching='" + rowingmaching + '\'' +
                ", strollingmachine='" + strollingmachine + '\'' +
                ", athletics='" + athletics + '\'' +
                ", abdominaltraining='" + abdominaltraining + '\'' +
                ", karate='" + karate + '\'' +
                ", relax='" + relax + '\'' +
                ", crosseducation='" + crosseducation + '\'' +
                ", pilates='" + pilates + '\'' +
                ", crosstie='" + crosstie + '\'' +
                ", functionaltraining='" + functionaltraining + '\'' +
                ", physicaltraining='" + physicaltraining + '\'' +
                ", archery='" + archery + '\'' +
                ", flexibility='" + flexibility + '\'' +
                ", mixox='" + mixox + '\'' +
                ", latin='" + latin + '\'' +
                ", streetdance='" + streetdance + '\'' +
                ", freesparring='" + freesparring + '\'' +
                ", barre='" + barre + '\'' +
                ", Aussiefootball='" + Aussiefootball + '\'' +
                ", martialart='" + martialart + '\'' +
                ", stairs='" + stairs + '\'' +
                ", handball='" + handball + '\'' +
                ", bowling='" + bowling + '\'' +
                ", squash='" + squash + '\'' +
                ", curling='" + curling + '\'' +
                ", hunting='" + hunting + '\'' +
                ", snowboarding='" + snowboarding + '\'' +
                ", leisuresports='" + leisuresports + '\'' +
                ", americanfootball='" + americanfootball + '\'' +
                ", handtrolley='" + handtrolley + '\'' +
                ", fishing='" + fishing + '\'' +
                ", discsports='" + discsports + '\'' +
                ", golf='" + golf + '\'' +
                ", folkdance='" + folkdance + '\'' +
                ", alpineskiing='" + alpineskiing + '\'' +
                ", sportonsnow='" + sportonsnow + '\'' +
                ", slowmeditation='" + slowmeditation + '\'' +
                ", coreexercise='" + coreexercise + '\'' +
                ", skating='" + skating + '\'' +
                ", bodybuilding='" + bodybuilding + '\'' +
                ", settingupexercise='" + settingupexercise + '\'' +
                ", groupcallisthenics='" + groupcallisthenics + '\'' +
                ", kwandoaerobics='" + kwandoaerobics + '\'' +
                ", laorosse='" + laorosse + '\'' +
                ", fasciatorelax='" + fasciatorelax + '\'' +
                ", wrestling='" + wrestling + '\'' +
                ", fencing='" + fencing + '\'' +
                ", softball='" + softball + '\'' +
                ", horizontalbar='" + horizontalbar + '\'' +
                ", parallelbars='" + parallelbars + '\'' +
                ", rollerskating='" + rollerskating + '\'' +
                ", hulahoop='" + hulahoop + '\'' +
                ", darts='" + darts + '\'' +
                ", pickleball='" + pickleball + '\'' +
                ", hilt='" + hilt + '\'' +
                ", shooting='" + shooting + '\'' +
                ", judo='" + judo + '\'' +
                ", trampoline='" + trampoline + '\'' +
                ", airwalker='" + airwalker + '\'' +
                ", balancecar='" + balancecar + '\'' +
                ", parkour='" + parkour + '\'' +
                ", diving='" + diving + '\'' +
                ", surfing='" + surfing + '\'' +
                ", fnorkeling='" + fnorkeling + '\'' +
                ", pullup='" + pullup + '\'' +
                ", pushup='" + pushup + '\'' +
                ", planking='" + planking + '\'' +
                ", rockclimbing='" + rockclimbing + '\'' +
                ", hightjump='" + hightjump + '\'' +
                ", bungeejumping='" + bungeejumping + '\'' +
                ", longjump='" + longjump + '\'' +
                ", marathon='" + marathon + '\'' +
                '}';
    }
}
