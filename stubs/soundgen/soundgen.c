/*
 * soundgen.c - STAND-IN for the app's native sound engine "soundgen".
 *
 * Written for this project from the Java callers (com.sellavo.seqvence.audioprocess.NativeApi
 * and the classes that write and read its buffers: EventCodec, VoiceInfo, VoiceNames,
 * ParamBlock, SamplerState, MixerState, SequencerState, app.data.*Event.write,
 * app.protocol.event.*). It is not the original engine and plays no samples:
 *   - it keeps the state the Java side reads back: per module (sampler slot 0..31) the voice
 *     names as sent ("as:..." / "fi:..."), per-voice linear gain (param voice*100+22) and
 *     pan 0..1 (param voice*100+29);
 *   - it writes sampler / engine state blobs that load back (format below);
 *   - it renders a short decaying sine/noise burst per note-on of a voice with a sample loaded
 *     (pitch from the key, level from velocity x voice gain, placed by the voice pan), and a
 *     short tone for a sample preview, silenced when module 16 gets an empty kit;
 *   - outside an export it takes as long as a device would to play each realtime block;
 *   - it answers EventSamplerChanged (type 2) after a kit load;
 *   - it writes the export file from the PCM it is handed: WAV, or Ogg Vorbis (libvorbisenc).
 *
 * All buffers are little-endian; strings are int32 byte length + UTF-8 (length 0 = empty).
 * Blob format (GetSamplerStateInternal / GetEngineStateInternal):
 *   char tag[8] ("SGKIT01\0" for one module, "SGENG01\0" for the engine), int32 N = total
 *   size including these 12 bytes, then
 *     kit:    module record
 *     engine: int32 count, count x (int32 moduleId, float level, module record)
 *   module record = int32 kind (0 empty, 1 drum kit, 2 instrument), int32 nVoices,
 *                   nVoices x (string name, float gain, float pan).
 *   Blobs are kept to at most BLOB_LIMIT bytes so they fit a 4 KiB event buffer when sent back.
 *   Java-written VoiceInfo / SequencerState start with 8 zero bytes and int32 -1 instead.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <vorbis/vorbisenc.h>

#define RATE 44100
#define MODULES 32
#define VOICES 32
#define NAME_CAP 512
#define BLOB_LIMIT 4000
#define MAX_NOTES 64
#define MAX_REPLIES 64
#define PI 3.14159265358979323846
#define PREVIEW_MODULE 16
#define PLACEHOLDER "-" /* unnamed voice: readers strip the extension and NPE on null */

static const char KIT_TAG[8] = "SGKIT01";
static const char ENGINE_TAG[8] = "SGENG01";

typedef struct { char name[NAME_CAP]; float gain, pan; } Voice;
typedef struct { int kind, count; float level; Voice v[VOICES]; } Module;
typedef struct { int module, delay, pos, len; double freq, sweep, phase, noise, left, right; uint32_t seed; } Note;
typedef struct { int module, subset, n, idx[VOICES]; } Reply;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static Module mods[MODULES];
static Module scratch[MODULES]; /* engine blob is parsed here first (too big for the stack) */
static Module junk;             /* target for engine-blob records with a bad module id */
static Voice loaded[VOICES];    /* names and levels of a VoiceInfo being applied */
static Note notes[MAX_NOTES];
static int nnotes;
static Reply replies[MAX_REPLIES];
static int nreplies;

/* ---- little-endian reader / writer with bounds checks ---- */
typedef struct { const uint8_t *p; int len, pos, ok; } Rd;
typedef struct { uint8_t *p; int len, pos, ok; } Wr;

static int need(Rd *r, int n) {
    if (!r->ok || n < 0 || r->len - r->pos < n) { r->ok = 0; return 0; }
    return 1;
}
static uint32_t rd_u32(Rd *r) {
    if (!need(r, 4)) return 0;
    const uint8_t *b = r->p + r->pos;
    r->pos += 4;
    return b[0] | b[1] << 8 | b[2] << 16 | (uint32_t)b[3] << 24;
}
static int32_t rd_i32(Rd *r) { return (int32_t)rd_u32(r); }
static int64_t rd_i64(Rd *r) { uint64_t lo = rd_u32(r); return (int64_t)(lo | (uint64_t)rd_u32(r) << 32); }
static float rd_f32(Rd *r) { uint32_t u = rd_u32(r); float f; memcpy(&f, &u, 4); return f; }
static void rd_skip(Rd *r, int n) { if (need(r, n)) r->pos += n; }
static void rd_str(Rd *r, char *dst) {
    int n = rd_i32(r);
    dst[0] = 0;
    if (n <= 0 || !need(r, n)) return;
    int k = n < NAME_CAP - 1 ? n : NAME_CAP - 1;
    memcpy(dst, r->p + r->pos, k);
    dst[k] = 0;
    r->pos += n;
}

static void wr_bytes(Wr *w, const void *src, int n) {
    if (!w->ok || w->len - w->pos < n) { w->ok = 0; return; }
    memcpy(w->p + w->pos, src, n);
    w->pos += n;
}
static void put_u32(uint8_t *b, uint32_t v) { for (int i = 0; i < 4; i++) b[i] = (uint8_t)(v >> 8 * i); }
static void wr_i32(Wr *w, int32_t v) { uint8_t b[4]; put_u32(b, (uint32_t)v); wr_bytes(w, b, 4); }
static void wr_f32(Wr *w, float f) { uint32_t u; memcpy(&u, &f, 4); wr_i32(w, (int32_t)u); }
static void wr_str(Wr *w, const char *s) { int n = (int)strlen(s); wr_i32(w, n); wr_bytes(w, s, n); }
static void wr_i32_at(Wr *w, int at, int32_t v) { if (at + 4 <= w->len) put_u32(w->p + at, (uint32_t)v); }

/* ---- state ---- */
static void reset_module(Module *m) {
    memset(m, 0, sizeof *m);
    m->level = 1.0f;
    for (int i = 0; i < VOICES; i++) { m->v[i].gain = 1.0f; m->v[i].pan = 0.5f; }
}
static void reset_all(void) {
    for (int i = 0; i < MODULES; i++) reset_module(&mods[i]);
    nnotes = 0;
    nreplies = 0;
}
static float sane_gain(float g) { return isfinite(g) && g >= 0.0f ? g : 1.0f; }
static float sane_pan(float p) { return isfinite(p) ? (p < 0 ? 0 : p > 1 ? 1 : p) : 0.5f; }

static void queue_reply(int module, int subset, int n, const int *idx) {
    if (nreplies == MAX_REPLIES) return;
    Reply *q = &replies[nreplies++];
    q->module = module; q->subset = subset; q->n = n;
    for (int i = 0; i < n; i++) q->idx[i] = idx[i];
}

/* ---- sound: one decaying sine/noise burst per note ---- */
static void note_init(Note *n, double freq, double sweep, double noise, double seconds, double amp, double pan) {
    memset(n, 0, sizeof *n);
    n->freq = freq; n->sweep = sweep; n->noise = noise;
    n->len = (int)(seconds * RATE);
    n->left = amp * cos(pan * PI / 2) * 1.41421356237309505;
    n->right = amp * sin(pan * PI / 2) * 1.41421356237309505;
    n->seed = 0x9e3779b9u ^ (uint32_t)(freq * 1000);
}
static double note_next(Note *n) { /* mono sample in -1..1, advances one frame */
    double t = (double)n->pos / RATE, x = (double)n->pos / n->len;
    n->phase += 2 * PI * n->freq * (1 + n->sweep * exp(-t * 40)) / RATE;
    n->seed ^= n->seed << 13; n->seed ^= n->seed >> 17; n->seed ^= n->seed << 5;
    double noise = n->seed / 2147483648.0 - 1.0;
    n->pos++;
    return (sin(n->phase) * (1 - n->noise) + noise * n->noise) * exp(-5 * x) * (1 - x);
}
/* the timbre of a note on a module: drum voices (key - 36) cycle through tone, snare-ish and
   hat-ish bursts; instrument notes are plain tones */
static void voice_note(Note *n, int kind, int key, double amp, double pan) {
    double freq = 440.0 * pow(2.0, (key - 69) / 12.0);
    if (kind == 2) { note_init(n, freq, 0, 0, 0.6, amp, pan); return; }
    int v = key - 36 < 0 ? 0 : key - 36;
    static const double noise[3] = {0.05, 0.5, 0.9};
    note_init(n, freq, v % 3 == 0 ? 1.5 : 0.3, noise[v % 3], v % 3 == 2 ? 0.12 : 0.3, amp, pan);
}
static void add_note(Note *n, int delay) {
    int k = 0;
    if (nnotes < MAX_NOTES) k = nnotes++;
    else for (int i = 1; i < MAX_NOTES; i++) if (notes[i].pos > notes[k].pos) k = i; /* steal oldest */
    n->delay = delay;
    notes[k] = *n;
}
static void start_note(int module, int key, int velocity, int delay) {
    if (module < 0 || module >= MODULES || velocity <= 0) return;
    Module *m = &mods[module];
    int v = m->kind == 2 ? 0 : key - 36;
    if (v < 0 || v >= VOICES || !m->v[v].name[0]) return; /* no sample loaded: silent */
    double amp = 0.5 * (velocity > 127 ? 127 : velocity) / 127.0 * m->v[v].gain * m->level;
    Note n;
    voice_note(&n, m->kind, key, amp, m->v[v].pan);
    n.module = module;
    add_note(&n, delay);
}
/* silences the notes still sounding on a module */
static void stop_notes(int module) {
    for (int i = 0; i < nnotes; i++) if (notes[i].module == module) notes[i].pos = notes[i].len;
}
static void start_preview(const char *name, int delay) {
    uint32_t h = 2166136261u; /* pitch from the file name, so different samples differ */
    for (const char *c = name; *c; c++) h = (h ^ (uint8_t)*c) * 16777619u;
    Note n;
    note_init(&n, 220.0 * pow(2.0, (h % 24) / 12.0), 0, 0.1, 0.4, 0.4, 0.5);
    n.module = PREVIEW_MODULE;
    add_note(&n, delay);
}
static void render(short *pcm, int frames) {
    for (int f = 0; f < frames; f++) {
        double l = 0, r = 0;
        for (int i = 0; i < nnotes; i++) {
            Note *n = &notes[i];
            if (n->delay > 0) { n->delay--; continue; }
            if (n->pos >= n->len) continue;
            double s = note_next(n);
            l += s * n->left;
            r += s * n->right;
        }
        l = l > 1 ? 1 : l < -1 ? -1 : l;
        r = r > 1 ? 1 : r < -1 ? -1 : r;
        pcm[2 * f] = (short)(l * 32767);
        pcm[2 * f + 1] = (short)(r * 32767);
    }
    int k = 0; /* drop finished notes */
    for (int i = 0; i < nnotes; i++) if (notes[i].delay > 0 || notes[i].pos < notes[i].len) notes[k++] = notes[i];
    nnotes = k;
}

/* ---- blobs ---- */
static int write_module(Wr *w, const Module *m) { /* trims voices that do not fit; 0 if none did */
    int start = w->pos;
    wr_i32(w, m->kind);
    wr_i32(w, m->count);
    if (!w->ok) return 0;
    for (int i = 0; i < m->count; i++) {
        int at = w->pos;
        wr_str(w, m->v[i].name);
        wr_f32(w, m->v[i].gain);
        wr_f32(w, m->v[i].pan);
        if (!w->ok) { w->pos = at; w->ok = 1; wr_i32_at(w, start + 4, i); break; }
    }
    return 1;
}
static void read_module(Rd *r, Module *m) {
    float level = m->level;
    reset_module(m);
    m->level = level;
    m->kind = rd_i32(r);
    int n = rd_i32(r);
    for (int i = 0; i < n && r->ok; i++) {
        Voice tmp;
        rd_str(r, tmp.name);
        tmp.gain = sane_gain(rd_f32(r));
        tmp.pan = sane_pan(rd_f32(r));
        if (i < VOICES) m->v[i] = tmp;
    }
    m->count = n < 0 ? 0 : n > VOICES ? VOICES : n;
}
static int begin_blob(Wr *w, const char *tag) { wr_bytes(w, tag, 8); wr_i32(w, 0); return w->ok; }
static void end_blob(Wr *w) { wr_i32_at(w, 8, w->pos); }

static void write_kit_blob(Wr *w, int module) {
    if (!begin_blob(w, KIT_TAG)) return;
    if (module >= 0 && module < MODULES) write_module(w, &mods[module]);
    else { wr_i32(w, 0); wr_i32(w, 0); } /* empty module record */
    end_blob(w);
}
static void write_engine_blob(Wr *w) {
    if (!begin_blob(w, ENGINE_TAG)) return;
    int countAt = w->pos, count = 0;
    wr_i32(w, 0);
    for (int i = 0; i < MODULES && w->ok; i++) {
        if (mods[i].count == 0 && mods[i].level == 1.0f) continue;
        int at = w->pos;
        wr_i32(w, i);
        wr_f32(w, mods[i].level);
        if (!w->ok || !write_module(w, &mods[i])) { w->pos = at; w->ok = 1; break; }
        count++;
    }
    wr_i32_at(w, countAt, count);
    end_blob(w);
}
static void apply_engine_blob(Rd *r) {
    for (int i = 0; i < MODULES; i++) reset_module(&scratch[i]);
    int count = rd_i32(r);
    for (int i = 0; i < count && r->ok; i++) {
        int id = rd_i32(r);
        float level = rd_f32(r);
        Module *m = id >= 0 && id < MODULES ? &scratch[id] : &junk;
        m->level = sane_gain(level);
        read_module(r, m);
    }
    if (!r->ok) return;
    for (int i = 0; i < MODULES; i++) {
        int changed = mods[i].count > 0 || scratch[i].count > 0;
        mods[i] = scratch[i];
        if (changed) queue_reply(i, 0, 0, NULL);
    }
}

/* ---- Java-written structures ---- */
/* VoiceInfo: 8 zero bytes, int -1, voiceId, mode, nIdx x int, nEnv x 32 floats, nNames x string */
static void apply_voice_info(Rd *r, int module, int startOffset, int endOffset) {
    int idx[VOICES], nIdx, nEnv, nNames;
    rd_skip(r, 12);
    int voiceId = rd_i32(r);
    rd_i32(r); /* mode */
    nIdx = rd_i32(r);
    for (int i = 0; i < nIdx && r->ok; i++) { int v = rd_i32(r); if (i < VOICES) idx[i] = v; }
    for (int i = 0; i < VOICES; i++) { loaded[i].gain = 1.0f; loaded[i].pan = 0.5f; loaded[i].name[0] = 0; }
    nEnv = rd_i32(r);
    for (int i = 0; i < nEnv && r->ok; i++) {
        float p[32];
        for (int k = 0; k < 32; k++) p[k] = rd_f32(r);
        if (i >= VOICES) continue;
        if (isfinite(p[22]) && p[22] > 0) loaded[i].gain = p[22];
        if (isfinite(p[29]) && p[29] >= 0 && p[29] <= 1) loaded[i].pan = p[29];
    }
    nNames = rd_i32(r);
    for (int i = 0; i < nNames && r->ok; i++) {
        char name[NAME_CAP];
        rd_str(r, name);
        if (i < VOICES) memcpy(loaded[i].name, name, NAME_CAP);
    }
    if (!r->ok || module < 0 || module >= MODULES) return;
    if (nNames > VOICES) nNames = VOICES;
    if (nIdx > VOICES) nIdx = VOICES;
    if (startOffset == 1 && endOffset == 1) { /* sample browser preview: sound only */
        if (nNames > 0) start_preview(loaded[0].name, 0);
        return;
    }
    Module *m = &mods[module];
    if (voiceId == 2) { /* instrument from names[0] */
        float level = m->level;
        reset_module(m);
        m->level = level;
        m->kind = 2;
        m->count = 1;
        if (nNames > 0) m->v[0] = loaded[0];
        queue_reply(module, 0, 0, NULL);
        return;
    }
    int single = startOffset == 1; /* sample browser: load into the listed voice(s) only */
    int changed[VOICES], n = 0;
    if (!single) { float level = m->level; reset_module(m); m->level = level; }
    m->kind = 1;
    for (int i = 0; i < nNames; i++) {
        int v = i < nIdx ? idx[i] : i;
        if (v < 0 || v >= VOICES) continue;
        m->v[v] = loaded[i];
        if (v + 1 > m->count) m->count = v + 1;
        changed[n++] = v;
    }
    queue_reply(module, single, single ? n : 0, changed);
}
/* SequencerState: 8 zero bytes, int -1, n x VoiceInfo (module i), m x (float gain, int module),
   MixerState (8 bytes, int, n x (float, float, int): read and ignored) */
static void apply_sequencer_state(Rd *r) {
    rd_skip(r, 12);
    int n = rd_i32(r);
    for (int i = 0; i < n && r->ok; i++) apply_voice_info(r, i, 0, 0);
    int m = rd_i32(r);
    for (int i = 0; i < m && r->ok; i++) {
        float gain = rd_f32(r);
        int ch = rd_i32(r);
        if (ch >= 0 && ch < MODULES) mods[ch].level = sane_gain(gain);
    }
    rd_skip(r, 12);
    rd_skip(r, 12 * rd_i32(r));
}

/* Payload of a SampleEvent / AudioClipEvent: Java structure (-1 at byte 8) or one of our blobs.
   Returns 0 if it is neither (its length is then unknown and parsing must stop). */
static int apply_payload(Rd *r, int module, int startOffset, int endOffset, int isClip) {
    if (r->len - r->pos < 12) return 0;
    Rd h = *r;
    rd_skip(&h, 8);
    int size = rd_i32(&h);
    const uint8_t *tag = r->p + r->pos;
    if (size == -1) {
        if (isClip) apply_sequencer_state(r);
        else apply_voice_info(r, module, startOffset, endOffset);
        return r->ok;
    }
    if (size < 12 || size > r->len - r->pos) return 0;
    Rd blob = { r->p + r->pos + 12, size - 12, 0, 1 };
    r->pos += size;
    if (memcmp(tag, ENGINE_TAG, 8) == 0) { apply_engine_blob(&blob); return 1; }
    if (memcmp(tag, KIT_TAG, 8) != 0) return 1; /* someone else's blob: skipped by its size */
    if (startOffset == 1 && endOffset == 1) return 1;
    if (module < 0 || module >= MODULES) return 1;
    read_module(&blob, &mods[module]);
    if (!blob.ok) reset_module(&mods[module]);
    queue_reply(module, 0, 0, NULL);
    return 1;
}

/* ---- events: int count, then EventBase.write records (36-byte base + tail) ---- */
static void handle_events(const uint8_t *in, int len, int64_t framePos, int frameCount) {
    Rd r = { in, len, 0, 1 };
    int count = rd_i32(&r);
    for (int e = 0; e < count && r.ok; e++) {
        int type = rd_i32(&r), module = rd_i32(&r);
        int64_t frame = rd_i64(&r);
        rd_skip(&r, 8 + 4 + 4 + 4); /* sampleOffset, ppq, track, flags */
        int delay = 0; /* offset in the block, clamped to 0..frameCount-1 */
        if (frame > framePos && frameCount > 0) {
            uint64_t off = (uint64_t)frame - (uint64_t)framePos;
            delay = off >= (uint64_t)frameCount ? frameCount - 1 : (int)off;
        }
        switch (type) {
        case 1: { /* NoteEvent: status, track (key), note (velocity), velocity, channel */
            int status = rd_i32(&r), key = rd_i32(&r), vel = rd_i32(&r);
            rd_skip(&r, 8 + 12);
            if (r.ok && status == 144) start_note(module, key, vel, delay);
            break;
        }
        case 4: { /* ValueEvent: voice * 100 + param, float value */
            int param = rd_i32(&r);
            float value = rd_f32(&r);
            rd_skip(&r, 24);
            int v = param / 100, p = param % 100;
            if (!r.ok || module < 0 || module >= MODULES || v < 0 || v >= VOICES) break;
            if (p == 22) mods[module].v[v].gain = sane_gain(value);
            if (p == 29) mods[module].v[v].pan = sane_pan(value);
            break;
        }
        case 4096: { /* SampleEvent: 32 zero bytes, startOffset, endOffset, payload */
            rd_skip(&r, 32);
            int so = rd_i32(&r), eo = rd_i32(&r);
            if (!r.ok || !apply_payload(&r, module, so, eo, 0)) return;
            break;
        }
        case 32768: { /* StepsEvent: 32 zero bytes, flags2, n, n x int */
            rd_skip(&r, 32);
            int flags2 = rd_i32(&r), n = rd_i32(&r);
            rd_skip(&r, n < 0 || n > len ? len : 4 * n);
            if (r.ok && flags2 == 0 && n == 0 && module >= 0 && module < MODULES) {
                reset_module(&mods[module]); /* new empty kit: 12 unnamed voices */
                stop_notes(module);
                mods[module].kind = 1;
                mods[module].count = 12;
                queue_reply(module, 0, 0, NULL);
            }
            break;
        }
        case 65536: /* AudioClipEvent: 32 zero bytes, engine blob or SequencerState */
            rd_skip(&r, 32);
            if (!r.ok || !apply_payload(&r, module, 0, 0, 1)) return;
            break;
        default: /* NoteEvent-sized tails: MarkerEvent (metronome, silent here), Play, System, Range */
            rd_skip(&r, 32);
            break;
        }
    }
}

static void write_replies(uint8_t *out, int len) {
    Wr w = { out, len, 0, 1 };
    int sent = 0;
    wr_i32(&w, 0);
    for (; sent < nreplies && w.ok; sent++) {
        int at = w.pos;
        Reply *q = &replies[sent];
        wr_i32(&w, 2);
        wr_i32(&w, q->module);
        wr_i32(&w, 0);
        wr_i32(&w, q->subset);
        wr_i32(&w, q->n);
        for (int i = 0; i < q->n; i++) wr_i32(&w, q->idx[i]);
        if (!w.ok) { w.pos = at; break; } /* the rest goes out with the next block */
    }
    wr_i32_at(&w, 0, sent);
    memmove(replies, replies + sent, (nreplies - sent) * sizeof(Reply));
    nreplies -= sent;
}

/* ---- export file stream ---- */
static struct {
    FILE *f;
    int format;
    float gain;
    long bytes;
    ogg_stream_state os;
    vorbis_info vi;
    vorbis_comment vc;
    vorbis_dsp_state vd;
    vorbis_block vb;
} fs;
static pthread_mutex_t file_lock = PTHREAD_MUTEX_INITIALIZER;

static void write_wav_header(uint32_t dataBytes) {
    uint8_t h[44];
    memcpy(h, "RIFF", 4); put_u32(h + 4, 36 + dataBytes); memcpy(h + 8, "WAVEfmt ", 8);
    put_u32(h + 16, 16); put_u32(h + 20, 1 | 2 << 16);        /* PCM, 2 channels */
    put_u32(h + 24, RATE); put_u32(h + 28, RATE * 4); put_u32(h + 32, 4 | 16 << 16); /* align 4, 16 bit */
    memcpy(h + 36, "data", 4); put_u32(h + 40, dataBytes);
    fseek(fs.f, 0, SEEK_SET);
    fwrite(h, 1, 44, fs.f);
}
static void ogg_write_pages(int flush) {
    ogg_page og;
    while (flush ? ogg_stream_flush(&fs.os, &og) : ogg_stream_pageout(&fs.os, &og)) {
        fwrite(og.header, 1, og.header_len, fs.f);
        fwrite(og.body, 1, og.body_len, fs.f);
    }
}
static void ogg_drain(void) {
    ogg_packet op;
    while (vorbis_analysis_blockout(&fs.vd, &fs.vb) == 1) {
        vorbis_analysis(&fs.vb, NULL);
        vorbis_bitrate_addblock(&fs.vb);
        while (vorbis_bitrate_flushpacket(&fs.vd, &op)) {
            ogg_stream_packetin(&fs.os, &op);
            ogg_write_pages(0);
        }
    }
}
static void close_stream(void) {
    if (!fs.f) return;
    if (fs.format == 2) {
        vorbis_analysis_wrote(&fs.vd, 0);
        ogg_drain();
        ogg_write_pages(1);
        ogg_stream_clear(&fs.os);
        vorbis_block_clear(&fs.vb);
        vorbis_dsp_clear(&fs.vd);
        vorbis_comment_clear(&fs.vc);
        vorbis_info_clear(&fs.vi);
    } else {
        write_wav_header((uint32_t)fs.bytes);
    }
    fclose(fs.f);
    fs.f = NULL;
}
static void open_stream(int format, const char *path, float gain) {
    close_stream();
    fs.f = fopen(path, "wb");
    if (!fs.f) return;
    fs.format = format == 2 ? 2 : 1;
    fs.gain = isfinite(gain) ? gain : 1.0f;
    fs.bytes = 0;
    if (fs.format == 1) { write_wav_header(0); return; }
    vorbis_info_init(&fs.vi);
    if (vorbis_encode_init_vbr(&fs.vi, 2, RATE, 0.4f) != 0) {
        vorbis_info_clear(&fs.vi);
        fclose(fs.f);
        fs.f = NULL;
        return;
    }
    vorbis_comment_init(&fs.vc);
    vorbis_comment_add_tag(&fs.vc, "ENCODER", "soundgen stand-in");
    vorbis_analysis_init(&fs.vd, &fs.vi);
    vorbis_block_init(&fs.vd, &fs.vb);
    ogg_stream_init(&fs.os, 0x5347);
    ogg_packet h1, h2, h3;
    vorbis_analysis_headerout(&fs.vd, &fs.vc, &h1, &h2, &h3);
    ogg_stream_packetin(&fs.os, &h1);
    ogg_stream_packetin(&fs.os, &h2);
    ogg_stream_packetin(&fs.os, &h3);
    ogg_write_pages(1);
}
static void write_stream(const short *pcm, int frames) {
    if (!fs.f || frames <= 0) return;
    if (fs.format == 2) {
        float **buf = vorbis_analysis_buffer(&fs.vd, frames);
        for (int i = 0; i < frames; i++) {
            buf[0][i] = pcm[2 * i] * fs.gain / 32768.0f;
            buf[1][i] = pcm[2 * i + 1] * fs.gain / 32768.0f;
        }
        vorbis_analysis_wrote(&fs.vd, frames);
        ogg_drain();
        return;
    }
    uint8_t *b = malloc((size_t)frames * 4);
    if (!b) return;
    for (int i = 0; i < 2 * frames; i++) {
        float s = pcm[i] * fs.gain;
        int v = s > 32767 ? 32767 : s < -32768 ? -32768 : (int)s;
        b[2 * i] = (uint8_t)v;
        b[2 * i + 1] = (uint8_t)(v >> 8);
    }
    fs.bytes += (long)fwrite(b, 1, (size_t)frames * 4, fs.f);
    free(b);
}

/* ---- JNI ---- */
#define JNI(ret, name) JNIEXPORT ret JNICALL Java_com_sellavo_seqvence_audioprocess_NativeApi_##name

/* Runs fill() on a zeroed copy of a Java byte array, under the state lock, then copies it back. */
static void with_buffer(JNIEnv *env, jbyteArray arr, jint len, void (*fill)(Wr *, int, int), int a, int b) {
    if (!arr) return;
    jsize n = (*env)->GetArrayLength(env, arr);
    if (len < n) n = len;
    if (n <= 0) return;
    uint8_t *buf = calloc((size_t)n, 1);
    if (!buf) return;
    Wr w = { buf, n, 0, 1 };
    pthread_mutex_lock(&lock);
    fill(&w, a, b);
    pthread_mutex_unlock(&lock);
    (*env)->SetByteArrayRegion(env, arr, 0, n, (const jbyte *)buf);
    free(buf);
}
static void fill_kit(Wr *w, int module, int unused) { (void)unused; if (w->len > BLOB_LIMIT) w->len = BLOB_LIMIT; write_kit_blob(w, module); }
static void fill_engine(Wr *w, int a, int b) { (void)a; (void)b; if (w->len > BLOB_LIMIT) w->len = BLOB_LIMIT; write_engine_blob(w); }
static const Module *module_or_null(int m) { return m >= 0 && m < MODULES ? &mods[m] : NULL; }
static void fill_names(Wr *w, int module, int unused) {
    (void)unused;
    const Module *m = module_or_null(module);
    int n = !m || m->count == 0 ? 0 : m->count < 12 ? 12 : m->count;
    wr_i32(w, n);
    for (int i = 0; i < n; i++) {
        const char *s = i < m->count && m->v[i].name[0] ? m->v[i].name : PLACEHOLDER;
        if (strrchr(s, '/')) s = strrchr(s, '/') + 1; /* a voice is named by its sample file */
        int reserve = (n - i - 1) * (4 + (int)strlen(PLACEHOLDER)); /* room for the rest */
        if (w->pos + 4 + (int)strlen(s) + reserve > w->len) s = PLACEHOLDER;
        wr_str(w, s);
    }
}
static void fill_levels(Wr *w, int module, int pan) { /* ParamBlock: 32 floats */
    const Module *m = module_or_null(module);
    for (int i = 0; i < 32; i++) wr_f32(w, m ? (pan ? m->v[i].pan : m->v[i].gain) : (pan ? 0.5f : 1.0f));
}
static void fill_voice_params(Wr *w, int voice, int module) {
    const Module *m = module_or_null(module);
    int ok = m && voice >= 0 && voice < VOICES;
    for (int i = 0; i < 32; i++)
        wr_f32(w, i == 22 ? (ok ? m->v[voice].gain : 1.0f) : i == 29 ? (ok ? m->v[voice].pan : 0.5f) : 0.0f);
}
static void fill_voice_info(Wr *w, int voice, int module) { /* SamplerState: id, rate, 0, name, 1024 shorts */
    const Module *m = module_or_null(module);
    int ok = m && voice >= 0 && voice < VOICES;
    wr_i32(w, voice);
    wr_i32(w, RATE);
    wr_i32(w, 0);
    wr_str(w, ok ? m->v[voice].name : "");
    Note n;
    voice_note(&n, m ? m->kind : 1, m && m->kind == 2 ? 60 : ok ? 36 + voice : 36, 1.0, 0.5);
    for (int i = 0; i < 1024; i++) { /* a picture of the voice's sound, every 8th frame */
        double s = 0;
        for (int k = 0; k < 8; k++) s = n.pos < n.len ? note_next(&n) : 0;
        uint8_t b[2];
        int v = (int)(s * 32767);
        b[0] = (uint8_t)v; b[1] = (uint8_t)(v >> 8);
        wr_bytes(w, b, 2);
    }
}
static void fill_mixer(Wr *w, int a, int b) { /* MixerState: 8-byte tag, int, n x (float, float, int) */
    (void)a; (void)b;
    wr_bytes(w, "SGMIX01", 8);
    wr_i32(w, 1);
    wr_i32(w, MODULES);
    for (int i = 0; i < MODULES; i++) { wr_f32(w, mods[i].level); wr_f32(w, mods[i].level); wr_i32(w, 0); }
}

JNI(jint, Create)(JNIEnv *env, jclass c, jstring path, jint frameCount, jobject assets) {
    (void)env; (void)c; (void)path; (void)frameCount; (void)assets;
    pthread_mutex_lock(&lock);
    reset_all();
    pthread_mutex_unlock(&lock);
    return 0;
}
JNI(jint, Destroy)(JNIEnv *env, jclass c) {
    (void)env; (void)c;
    pthread_mutex_lock(&file_lock);
    close_stream();
    pthread_mutex_unlock(&file_lock);
    pthread_mutex_lock(&lock);
    reset_all();
    pthread_mutex_unlock(&lock);
    return 0;
}
/* A device consumes realtime blocks at the sample rate; the stand-in waits as long, keeping at
   most 50 ms ahead. After a gap (first block, an export) it starts again from now. */
static void pace(int frames) {
    static double due = -1;
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    double now = ts.tv_sec + ts.tv_nsec / 1e9;
    if (due < now - 0.1) due = now;
    due += (double)frames / RATE;
    double ahead = due - now - 0.05;
    if (ahead > 0) {
        ts.tv_sec = (time_t)ahead;
        ts.tv_nsec = (long)((ahead - ts.tv_sec) * 1e9);
        nanosleep(&ts, NULL);
    }
}
JNI(void, Process)(JNIEnv *env, jclass c, jlong framePos, jint frameCount, jbyteArray in, jbyteArray out, jshortArray pcm) {
    (void)c;
    int frames = frameCount < 0 ? 0 : frameCount;
    if (pcm && frames > (*env)->GetArrayLength(env, pcm) / 2) frames = (*env)->GetArrayLength(env, pcm) / 2;
    if (!pcm) frames = 0;
    short *samples = malloc((size_t)frames * 4 + 4);
    int outLen = out ? (*env)->GetArrayLength(env, out) : 0;
    uint8_t *outBuf = calloc((size_t)outLen + 4, 1);
    if (!samples || !outBuf) { free(samples); free(outBuf); return; }
    pthread_mutex_lock(&lock);
    if (in) {
        jbyte *inBuf = (*env)->GetByteArrayElements(env, in, NULL);
        if (inBuf) {
            handle_events((const uint8_t *)inBuf, (*env)->GetArrayLength(env, in), framePos, frameCount);
            (*env)->ReleaseByteArrayElements(env, in, inBuf, JNI_ABORT);
        }
    }
    render(samples, frames);
    if (outLen >= 4) write_replies(outBuf, outLen);
    pthread_mutex_unlock(&lock);
    if (frames > 0) (*env)->SetShortArrayRegion(env, pcm, 0, frames * 2, samples);
    if (outLen >= 4) (*env)->SetByteArrayRegion(env, out, 0, outLen, (const jbyte *)outBuf);
    free(samples);
    free(outBuf);
    pthread_mutex_lock(&file_lock);
    int exporting = fs.f != NULL;
    pthread_mutex_unlock(&file_lock);
    if (!exporting) pace(frames);
}
JNI(void, OpenAudioFileStream)(JNIEnv *env, jclass c, jint format, jstring name, jfloat gain) {
    (void)c;
    if (!name) return;
    const char *path = (*env)->GetStringUTFChars(env, name, NULL);
    if (!path) return;
    pthread_mutex_lock(&file_lock);
    open_stream(format, path, gain);
    pthread_mutex_unlock(&file_lock);
    (*env)->ReleaseStringUTFChars(env, name, path);
}
JNI(void, WriteAudioFileStream)(JNIEnv *env, jclass c, jshortArray pcm, jint frameCount) {
    (void)c;
    if (!pcm) return;
    jsize len = (*env)->GetArrayLength(env, pcm);
    int frames = frameCount > len / 2 ? len / 2 : frameCount;
    if (frames <= 0) return;
    jshort *s = (*env)->GetShortArrayElements(env, pcm, NULL);
    if (!s) return;
    pthread_mutex_lock(&file_lock);
    write_stream(s, frames);
    pthread_mutex_unlock(&file_lock);
    (*env)->ReleaseShortArrayElements(env, pcm, s, JNI_ABORT);
}
JNI(void, CloseAudioFileStream)(JNIEnv *env, jclass c) {
    (void)env; (void)c;
    pthread_mutex_lock(&file_lock);
    close_stream();
    pthread_mutex_unlock(&file_lock);
}
JNI(void, GetSamplerStateInternal)(JNIEnv *env, jclass c, jint module, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_kit, module, 0);
}
JNI(void, GetEngineStateInternal)(JNIEnv *env, jclass c, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_engine, 0, 0);
}
JNI(void, GetVoiceInfoInternal)(JNIEnv *env, jclass c, jint index, jint mode, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_voice_info, index, mode);
}
JNI(void, GetVoiceInfoParamsInternal)(JNIEnv *env, jclass c, jint index, jint mode, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_voice_params, index, mode);
}
JNI(void, GetMixerStateInternal)(JNIEnv *env, jclass c, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_mixer, 0, 0);
}
JNI(void, GetVoicesNameInternal)(JNIEnv *env, jclass c, jint module, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_names, module, 0);
}
JNI(void, GetVoicesPanInternal)(JNIEnv *env, jclass c, jint module, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_levels, module, 1);
}
JNI(void, GetVoicesAmpInternal)(JNIEnv *env, jclass c, jint module, jbyteArray buf, jint len) {
    (void)c; with_buffer(env, buf, len, fill_levels, module, 0);
}
