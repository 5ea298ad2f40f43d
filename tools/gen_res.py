#!/usr/bin/env python3
"""Generates src/main/res (values, drawables, anim, raw, layouts) from the R names that the
Java sources use (shared/analysis/r-names.tsv) and from the view lookups in the sources.
Run from the repository root after a build: python3 tools/gen_res.py <shared>/analysis/r-names.tsv
(it reads duplicates.md, elsewhere.md and aliases.md beside it)"""
import os, re, sys, zlib, struct, hashlib, collections

ROOT = os.getcwd()
JAVA = os.path.join(ROOT, 'src/main/java')
RES = os.path.join(ROOT, 'src/main/res')
TSV = sys.argv[1] if len(sys.argv) > 1 else '/work/shared/analysis/r-names.tsv'
import glob, zipfile
# platform view classes: android/widget, android/view, android/webkit of the android-all jar Maven fetched
JAR = glob.glob(os.path.expanduser('~/.m2/repository/org/robolectric/android-all/*/android-all-*.jar'))
PLATFORM = set(n[:-6] for n in zipfile.ZipFile(sorted(JAR)[-1]).namelist()
               if re.match(r'android/(widget|view|webkit)/[A-Za-z]+\.class$', n)) if JAR else set()
ANALYSIS = os.path.dirname(TSV)

# a class imported under a name it does not live at is written (or found) at one home:
# shared/analysis/elsewhere.md (existing class) and aliases.md (alias groups)
HOME = {}
for line in open(os.path.join(ANALYSIS, 'elsewhere.md'), encoding='utf-8'):
    m = re.match(r'- ([\w.]+)(?: \([^)]*\))? \u2192 ([\w.]+)', line)
    if m:
        HOME[m.group(1)] = m.group(2)
home = None
for line in open(os.path.join(ANALYSIS, 'aliases.md'), encoding='utf-8'):
    m = re.match(r'## .*? \u2014 home ([\w.]+)', line)
    if m:
        home = m.group(1)
    elif line.startswith('names:') and home:
        for simple, body in re.findall(r'(\w+)\(([^()]*)\)', line):
            for part in body.split(','):
                part = part.split(':')[-1].strip()
                if part and not part.startswith('\u2260'):
                    pkg = part.split()[0]
                    if pkg != home:
                        HOME.setdefault(pkg + '.' + simple, home)

APP_PKGS = ('com.ralvodor.', 'com.huawei.hms.R', 'com.bun.miitmdid.R', 'com.umeng.cconfig.R')
names = collections.defaultdict(set)
for line in open(TSV):
    p = line.rstrip('\n').split('\t')
    if len(p) < 3 or p[0] == 'r_package' or not p[0].startswith(APP_PKGS):
        continue
    names[p[1]].add(p[2])

# ---------------------------------------------------------------- java scan
files = {}
for d, _, fs in os.walk(JAVA):
    for f in fs:
        if f.endswith('.java'):
            path = os.path.join(d, f)
            files[path] = open(path, encoding='utf-8', errors='replace').read()

TOKENS = re.compile(r'"(?:\\.|[^"\\\n])*"|\'(?:\\.|[^\'\\\n])*\'|/\*.*?\*/|//[^\n]*', re.S)

def strip_comments(s):
    def repl(m):
        t = m.group(0)
        return t if t[0] in '"\'' else '\n' * t.count('\n')
    return TOKENS.sub(repl, s)

# copies that duplicates.md leaves out of the build inflate nothing that counts
dropped = set()
for line in open(os.path.join(os.path.dirname(TSV), 'duplicates.md'), encoding='utf-8'):
    m = re.match(r'- ([\w$]+): (.*?) => BUILD ([\w.]+)', line)
    if m and 'KEEP BOTH' not in line:
        for pkg in re.findall(r'(?:^|\| )([\w.]+)\(', m.group(2)):
            if pkg != m.group(3):
                dropped.add(os.path.join(JAVA, 'com/ralvodor', pkg.replace('.', '/'), m.group(1) + '.java'))
src = {p: strip_comments(t) for p, t in files.items()}
pkg_of, imports_of, classes_of, extends_of = {}, {}, {}, {}
class_files = collections.defaultdict(list)   # simple name -> [(pkg, path)]
for p, t in src.items():
    m = re.search(r'^\s*package\s+([\w.]+)\s*;', t, re.M)
    pkg_of[p] = m.group(1) if m else ''
    imports_of[p] = dict((i.split('.')[-1], i) for i in re.findall(r'^\s*import\s+([\w.]+)\s*;', t, re.M))
    top = os.path.basename(p)[:-5]
    classes_of[p] = top
    class_files[top].append((pkg_of[p], p))
    m = re.search(r'\bclass\s+' + re.escape(top) + r'\b(?:\s*<[^{]*?>)?\s+extends\s+([\w.]+)', t)
    extends_of[p] = m.group(1) if m else None

def resolve(simple, p):
    """Full class name of a simple (or qualified) type name used in file p, at its home."""
    full = resolve_written(simple, p)
    return HOME.get(full, full)

def resolve_written(simple, p):
    if '.' in simple and simple[0].islower():
        return simple
    if '.' in simple:
        return None   # inner class
    imp = imports_of[p].get(simple)
    if imp:
        return imp
    for cp, cpath in class_files.get(simple, []):
        if cp == pkg_of[p]:
            return cp + '.' + simple
    for prefix in ('android.widget.', 'android.view.', 'android.webkit.'):
        if (prefix.replace('.', '/') + simple) in PLATFORM:
            return prefix + simple
    if simple in ('View', 'TextView', 'ImageView', 'Button', 'EditText', 'LinearLayout', 'RelativeLayout',
                  'FrameLayout', 'ListView', 'GridView', 'CheckBox', 'ProgressBar', 'ScrollView', 'WebView'):
        return ('android.webkit.' if simple == 'WebView' else 'android.view.' if simple == 'View'
                else 'android.widget.') + simple
    return pkg_of[p] + '.' + simple

ABSTRACT = {'android.view.ViewGroup': 'FrameLayout', 'android.widget.AbsListView': 'ListView',
            'android.widget.AdapterView': 'ListView', 'android.widget.CompoundButton': 'CheckBox',
            'android.widget.AbsSeekBar': 'SeekBar', 'android.widget.AbsSpinner': 'Spinner',
            'android.widget.AbsoluteLayout': 'FrameLayout'}

def tag_of(full):
    """XML tag for a resolved class name, or None when it is no inflatable view."""
    if not full:
        return None
    if full in ABSTRACT:
        return ABSTRACT[full]
    for prefix in ('android.widget.', 'android.view.', 'android.webkit.'):
        if full.startswith(prefix):
            simple = full[len(prefix):]
            if '.' in simple or (prefix.replace('.', '/') + simple) not in PLATFORM:
                return None
            return simple
    if full.startswith('android.support.'):
        return full
    if full.startswith(('java.', 'android.')):
        return None
    full = HOME.get(full, full)
    # app classes: those with a source file must reach a view class; missing ones are taken
    # as views when the code casts a looked-up view to them
    return full

# zero-width so that a lookup inside another's argument is found too
LOOKUP = re.compile(r'(?=(\b(findViewById|mFindViewById|getView|findView|getImageView|getTextView)\s*\(\s*(?:[\w.]+(?:\s*\([^()]*\))?\s*,\s*)?(?:[\w.]*\.)?R\.id\.(\w+)\s*\)))')
HELPER = re.compile(r'\.(setText|setTextRes|setTextColor|setImageResource|setImageUrl|setImage|setVisible|'
                    r'setOnClickListener|setVisibility|setBackgroundColor|setBackgroundColorRes|setBackgroundRes|'
                    r'setBackground|setBgColor|setClickListener|setMargins)\s*\(\s*(?:[\w.]*\.)?R\.id\.(\w+)\s*,')
HELPER_TYPE = {'setText': 'android.widget.TextView', 'setTextRes': 'android.widget.TextView',
               'setTextColor': 'android.widget.TextView', 'setImageResource': 'android.widget.ImageView',
               'setImageUrl': 'android.widget.ImageView', 'setImage': 'android.widget.ImageView'}
CAST_BEFORE = re.compile(r'\(\s*([A-Za-z_][\w.]*)\s*\)\s*(?:\(\s*)?(?:[\w]+(?:\s*\([^()]*\))?\s*\.\s*)*$')
ASSIGN_BEFORE = re.compile(r'\b(\w+)\s*=\s*(?:\(\s*[\w.]+\s*\)\s*)?(?:[\w]+(?:\s*\([^()]*\))?\s*\.\s*)*$')

def decl_type(var, t):
    m = re.search(r'\b([A-Z][\w.]*)(?:<[^<>;()]*>)?\s+' + re.escape(var) + r'\s*[;=,)]', t)
    return m.group(1) if m else None

LOOKUP_AT = re.compile(r'(?:findViewById|mFindViewById|findView|getView)\s*\(\s*(?:[\w.]+(?:\s*\([^()]*\))?\s*,\s*)?(?:[\w.]*\.)?R\.id\.(\w+)\s*\)')

def source_of(var, t, pos):
    """What the last assignment of var before pos holds: ('layout', L), ('parent', P) or None."""
    var = var[5:] if var.startswith('this.') else var
    last = None
    for m in re.finditer(r'(?<![\w.])(?:this\.)?' + re.escape(var) + r'\s*=(?!=)([^;]*);', t[:pos]):
        last = m
    if not last:
        return None
    rhs = last.group(1)
    m = re.search(r'R\.layout\.(\w+)', rhs)
    if m:
        return ('layout', m.group(1))
    m = LOOKUP_AT.search(rhs)
    if m:
        return ('parent', m.group(1))
    return None

def scope_of(t, m):
    """Where a lookup looks: the layout a variable was inflated from, the view a variable or
    expression was looked up as (its parent), the content view ('content'), or anywhere."""
    two = re.match(r'\w+\s*\(\s*(.+?)\s*,\s*(?:[\w.]*\.)?R\.id\.\w+\s*\)$', m.group(1))
    if two:
        first = two.group(1)
        inner = re.search(r'R\.id\.(\w+)', first)
        if inner:
            return ('parent', inner.group(1))
        if re.fullmatch(r'(?:this\.)?[\w.]+', first):
            if first in ('this', 'getWindow().getDecorView()'):
                return ('content',)
            return source_of(first, t, m.start()) or ('any',)
        return ('any',)
    before = t[max(0, m.start() - 300):m.start()]
    c = re.search(r'R\.id\.(\w+)\s*\)\s*\)?\s*\.\s*$', before)
    if c:
        return ('parent', c.group(1))
    c = re.search(r'R\.layout\.(\w+)[^;]*\)\s*\)?\s*\.\s*$', before)
    if c:
        return ('layout', c.group(1))
    r = re.search(r'([\w.]+)\s*\.\s*$', before)
    if not r:
        return ('content',)
    recv = r.group(1)
    if recv == 'this':
        return ('content',)
    if recv.endswith(')') or not re.match(r'^[A-Za-z_]', recv):
        return ('any',)
    return source_of(recv, t, m.start()) or ('any',)

lookups = collections.defaultdict(list)   # path -> [(id, full type or None, scope)]
for p, t in src.items():
    for m in LOOKUP.finditer(t):
        before = t[max(0, m.start() - 200):m.start()]
        typ = None
        c = CAST_BEFORE.search(before)
        if c:
            typ = resolve(c.group(1), p)
        else:
            a = ASSIGN_BEFORE.search(before)
            if a:
                dt = decl_type(a.group(1), t)
                if dt:
                    typ = resolve(dt, p)
        lookups[p].append((m.group(3), typ, scope_of(t, m)))
    for m in HELPER.finditer(t):
        lookups[p].append((m.group(2), HELPER_TYPE.get(m.group(1)), ('any',)))

def content_layouts(p):
    t = src[p]
    own = re.findall(r'\bsetContentView\s*\(\s*(?:[\w.]*\.)?R\.layout\.(\w+)', t)
    own += re.findall(r'inflate\s*\([^;]*?R\.layout\.(\w+)\s*,\s*this\b', t)
    return set(own)

# views whose layout params the code casts: they need that kind of parent
parent_need = {}
for p, t in src.items():
    for m in re.finditer(r'\((RelativeLayout|LinearLayout|FrameLayout)\.LayoutParams\)\s*(?:this\.)?(\w+)\.getLayoutParams\(\)', t):
        v = re.search(r'\b' + m.group(2) + r'\s*=\s*(?:\([\w.]+\)\s*)?(?:[\w]+(?:\(\))?\s*\.\s*)*'
                      r'(?:findViewById|mFindViewById|findView)\s*\(\s*(?:[\w.]+\s*,\s*)?(?:[\w.]*\.)?R\.id\.(\w+)', t)
        if v:
            parent_need[v.group(1)] = m.group(1)

layout_refs = collections.defaultdict(list)   # layout -> [path]
root_cast = collections.defaultdict(list)
for p, t in src.items():
    for m in re.finditer(r'\bR\.layout\.(\w+)', t):
        layout_refs[m.group(1)].append(p)
        before = t[max(0, m.start() - 200):m.start()]
        c = re.search(r'\(\s*([A-Z][\w.]*)\s*\)\s*(?:[\w]+(?:\s*\([^()]*\))?\s*\.\s*)*(?:inflate|View\.inflate)\s*\([^;]*$', before)
        if c and ';' not in before[c.start():]:
            root_cast[m.group(1)].append((p, resolve(c.group(1), p)))

# classes handed a root: new X(...) where X's own file inflates nothing and looks views up
def helpers_of(p):
    out = []
    for name in set(re.findall(r'\bnew\s+([A-Z]\w*)\s*\(', src[p])):
        for cp, cpath in class_files.get(name, []):
            full = resolve(name, p)
            if full == cp + '.' + name and cpath != p and lookups.get(cpath) \
                    and not re.search(r'\bR\.layout\.', src[cpath]):
                out.append(cpath)
    return out

def supers_of(p):
    out, seen = [], set()
    cur = p
    while True:
        ext = extends_of.get(cur)
        if not ext:
            break
        full = resolve(ext, cur)
        nxt = None
        for cp, cpath in class_files.get(full.split('.')[-1] if full else '', []):
            if full == cp + '.' + full.split('.')[-1]:
                nxt = cpath
        if not nxt or nxt in seen:
            break
        seen.add(nxt)
        if not re.search(r'\bsetContentView\s*\(\s*(?:[\w.]*\.)?R\.layout', src[nxt]):
            out.append(nxt)
        cur = nxt
    return out

# ---------------------------------------------------------------- writers
import shutil
for d in ('anim', 'color', 'drawable', 'layout', 'mipmap-mdpi', 'raw'):
    shutil.rmtree(os.path.join(RES, d), ignore_errors=True)
for f in ('arrays', 'attrs', 'bools', 'colors', 'dimens', 'ids', 'integers', 'strings', 'styles'):
    if os.path.exists(os.path.join(RES, 'values', f + '.xml')):
        os.remove(os.path.join(RES, 'values', f + '.xml'))
def w(path, text):
    full = os.path.join(RES, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'w', encoding='utf-8') as f:
        f.write(text)

HEAD = '<?xml version="1.0" encoding="utf-8"?>\n'

def words(name):
    ws = [x for x in re.split(r'[_\W]+|(?<=[a-z])(?=[A-Z])', name) if x]
    s = ' '.join(ws).strip() or name
    return s[0].upper() + s[1:]

def esc(s):
    return s.replace('&', '&amp;').replace('<', '&lt;').replace("'", "\\'").replace('"', '\\"')

def hcolor(name, light=False):
    h = hashlib.md5(name.encode()).digest()
    r, g, b = h[0], h[1], h[2]
    if light:
        r, g, b = 128 + r // 2, 128 + g // 2, 128 + b // 2
    else:
        r, g, b = 40 + r * 3 // 4, 40 + g * 3 // 4, 40 + b * 3 // 4
    return '#%02X%02X%02X' % (r, g, b)

# ---------------------------------------------------------------- strings
PREFIXES = ('teacher_', 'api_', 'bm_', 'notify_', 'coldboot_', 'h5_', 'machine_', 'parent_', 'feature_',
            'front_', 'contacts_', 'im_', 'activity_', 'ecard_')
endpoints = set()
for p, t in src.items():
    for stmt in t.split(';'):
        if re.search(r'httpmanager|requestmanager|apiclient', stmt, re.I):
            for n in re.findall(r'\bR\.string\.(\w+)', stmt):
                if n.startswith(PREFIXES):
                    endpoints.add(n)
def arg_count(t, start):
    # number of top-level arguments from t[start] (just after a comma) to the closing parenthesis
    depth, n = 0, 1
    for ch in t[start:start + 2000]:
        if ch in '([{':
            depth += 1
        elif ch in ')]}':
            if depth == 0:
                return n
            depth -= 1
        elif ch == ',' and depth == 0:
            n += 1
    return n

format_args = collections.Counter()   # strings the code formats with arguments: placeholders for them
for p, t in src.items():
    for m in re.finditer(r'\bgetString\s*\(\s*(?:[\w.]*\.)?R\.string\.(\w+)\s*,', t):
        format_args[m.group(1)] = max(format_args[m.group(1)], arg_count(t, m.end()))
    for m in re.finditer(r'String\.format\s*\(\s*(?:Locale\.\w+\s*,\s*)?[\w.()]*?getString\s*\(\s*(?:[\w.]*\.)?R\.string\.(\w+)\s*\)\s*,', t):
        format_args[m.group(1)] = max(format_args[m.group(1)], arg_count(t, m.end()))
# the server helper's values/endpoints.xml holds the endpoint paths
ep_file = os.path.join(RES, 'values/endpoints.xml')
endpoints_file = set(re.findall(r'<string name="(\w+)"', open(ep_file).read())) if os.path.exists(ep_file) else set()
strings = sorted(n for n in names['string'] if n not in endpoints and n not in endpoints_file)
# strings the code uses as something other than text: AppUtils.matchesRegex finds special characters in names
SPECIAL_STRINGS = {'regex': r'[^\\p{L}\\p{N}_ ]'}
out = [HEAD, '<resources>\n']
for n in strings:
    text = SPECIAL_STRINGS.get(n) or esc('Teacher' if n == 'app_name' else words(n))
    if format_args[n]:
        text += ':' + ''.join(' %%%d$s' % (k + 1) for k in range(format_args[n]))
    out.append('    <string name="%s">%s</string>\n' % (n, text))
out.append('</resources>\n')
w('values/strings.xml', ''.join(out))
with open(os.path.join(ROOT, 'tools/endpoint-strings.txt'), 'w') as f:
    f.write('# left out of strings.xml: endpoint names (prefix + HttpManager/RequestManager/ApiClient call)'
            ' and the names of values/endpoints.xml; * = in neither file\n')
    f.write('\n'.join(n + ('' if n in endpoints_file else ' *')
                       for n in sorted((endpoints | endpoints_file) & names['string'])) + '\n')

# ---------------------------------------------------------------- ids
out = [HEAD, '<resources>\n']
for n in sorted(names['id']):
    out.append('    <item type="id" name="%s"/>\n' % n)
out.append('</resources>\n')
w('values/ids.xml', ''.join(out))

# ---------------------------------------------------------------- colors
NAMED = {'white': '#FFFFFF', 'black': '#000000', 'red': '#E53935', 'green': '#43A047', 'blue': '#1E88E5',
         'yellow': '#FDD835', 'orange': '#FB8C00', 'gray': '#9E9E9E', 'grey': '#9E9E9E', 'transparent': '#00000000', 'translucent': '#00000000',
         'pink': '#EC407A', 'purple': '#8E24AA', 'theme': '#FDDD33', 'main': '#FDDD33', 'line': '#E0E0E0',
         'divider': '#E0E0E0', 'bg': '#F5F5F5', 'background': '#F5F5F5'}

def color_value(n):
    m = re.search(r'(?:^|_|[a-z])([0-9a-fA-F]{8}|[0-9a-fA-F]{6})$', n)
    if m:
        return '#' + m.group(1).upper()
    for part in reversed(re.split(r'[_\d]+', n.lower())):
        if part in NAMED:
            return NAMED[part]
    for k, v in NAMED.items():
        if k in n.lower():
            return v
    if 'text' in n:   # text colours: dark enough to read on the light backgrounds
        h = hashlib.md5(n.encode()).digest()
        return '#%02X%02X%02X' % (h[0] // 3, h[1] // 3, h[2] // 3)
    return hcolor(n)

color_lists = set()   # read as ColorStateList: a <selector> of colours
for p, t in src.items():
    for m in re.finditer(r'getColorStateList\s*\([^;]*?R\.(?:drawable|color)\.(\w+)', t):
        color_lists.add(m.group(1))

def color_selector(n):
    return (HEAD + '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
            '    <item android:state_pressed="true" android:color="%s" />\n'
            '    <item android:state_selected="true" android:color="%s" />\n'
            '    <item android:state_enabled="false" android:color="#BDBDBD" />\n'
            '    <item android:color="%s" />\n</selector>\n' % (hcolor(n + 'p'), hcolor(n + 's'), color_value(n)))


out = [HEAD, '<resources>\n']
for n in sorted(names['color']):
    if n in color_lists:
        continue
    out.append('    <color name="%s">%s</color>\n' % (n, color_value(n)))
out.append('</resources>\n')
w('values/colors.xml', ''.join(out))
for n in sorted(color_lists & names['color']):
    w('color/%s.xml' % n, color_selector(n))


# ---------------------------------------------------------------- dimens
out = [HEAD, '<resources>\n']
for n in sorted(names['dimen']):
    m = re.match(r'^(?:dp|padding_|margin_)(\d+)$', n)
    if m:
        value = m.group(1) + 'dp'
    elif n.startswith('text_size_'):
        value = '%dsp' % (12 + int(n.split('_')[-1]))
    elif n.startswith('text_'):
        value = '14sp'
    elif 'height' in n:
        value = '48dp'
    elif re.search(r'size|szie', n):
        value = '40dp'
    else:
        value = '16dp'
    out.append('    <dimen name="%s">%s</dimen>\n' % (n, value))
out.append('</resources>\n')
w('values/dimens.xml', ''.join(out))

# ---------------------------------------------------------------- arrays, integers, bools
out = [HEAD, '<resources>\n']
for n in sorted(names['array']):
    label = words(n.split('_')[-1])
    out.append('    <string-array name="%s">\n' % n)
    for i in range(1, 4):
        out.append('        <item>%s %d</item>\n' % (label, i))
    out.append('    </string-array>\n')
out.append('</resources>\n')
w('values/arrays.xml', ''.join(out))
out = [HEAD, '<resources>\n']
for i, n in enumerate(sorted(names['integer'])):
    out.append('    <integer name="%s">%d</integer>\n' % (n, i + 1))
out.append('</resources>\n')
w('values/integers.xml', ''.join(out))
out = [HEAD, '<resources>\n']
for n in sorted(names['bool']):
    out.append('    <bool name="%s">false</bool>\n' % n)
out.append('</resources>\n')
w('values/bools.xml', ''.join(out))

# ---------------------------------------------------------------- anim
def anim_xml(n):
    if 'fade_in' in n or n in ('bigimage_in',):
        body = '<alpha android:fromAlpha="0.0" android:toAlpha="1.0" />'
    elif 'fade_out' in n or n in ('bigimage_out',):
        body = '<alpha android:fromAlpha="1.0" android:toAlpha="0.0" />'
    elif re.search(r'bottom_in|up_in|up_enter', n):
        body = '<translate android:fromYDelta="100%p" android:toYDelta="0" />'
    elif re.search(r'bottom_out|down_out|under_exit', n):
        body = '<translate android:fromYDelta="0" android:toYDelta="100%p" />'
    elif 'right_exit' in n:
        body = '<translate android:fromXDelta="0" android:toXDelta="100%p" />'
    elif 'wave' in n:
        body = '<alpha android:fromAlpha="1.0" android:toAlpha="0.0" android:repeatCount="infinite" />'
    else:
        body = '<alpha android:fromAlpha="1.0" android:toAlpha="1.0" />'
    return (HEAD + '<set xmlns:android="http://schemas.android.com/apk/res/android" android:duration="300">\n    '
            + body + '\n</set>\n')

for n in names['anim']:
    w('anim/%s.xml' % n, anim_xml(n))

# ---------------------------------------------------------------- raw
for n in names['raw']:
    full = os.path.join(RES, 'raw', n + '.mp4')
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:   # placeholder: an empty ISO media file (ftyp box only)
        f.write(struct.pack('>I4s4sI4s4s', 24, b'ftyp', b'isom', 512, b'isom', b'mp41'))

# ---------------------------------------------------------------- drawables
def png(path, rgb, size=48):
    raw = b''.join(b'\x00' + bytes(rgb) * size for _ in range(size))
    def chunk(k, d):
        return struct.pack('>I', len(d)) + k + d + struct.pack('>I', zlib.crc32(k + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)

def rgb_of(c):
    return [int(c[i:i + 2], 16) for i in (1, 3, 5)]

bitmap_needed = set()
anim_drawables = set()
for p, t in src.items():
    for m in re.finditer(r'decodeResource\s*\([^;]*?R\.drawable\.(\w+)', t):
        bitmap_needed.add(m.group(1))
    for m in re.finditer(r'R\.drawable\.(\w+)[^;]*;[^;]*\(AnimationDrawable\)', t):
        anim_drawables.add(m.group(1))

SHAPE = (HEAD + '<shape xmlns:android="http://schemas.android.com/apk/res/android" android:shape="rectangle">\n'
         '    <solid android:color="%s" />\n    <size android:width="48dp" android:height="48dp" />\n</shape>\n')
for n in sorted(names['drawable']):
    col = hcolor(n, light=True)
    if n in color_lists:
        w('drawable/%s.xml' % n, color_selector(n))
    elif n in bitmap_needed:
        png(os.path.join(RES, 'drawable', n + '.png'), rgb_of(col))
    elif n in anim_drawables:
        w('drawable/%s.xml' % n, HEAD + '<animation-list xmlns:android="http://schemas.android.com/apk/res/android" '
          'android:oneshot="false">\n    <item android:drawable="@drawable/placeholder_frame_a" android:duration="200" />\n'
          '    <item android:drawable="@drawable/placeholder_frame_b" android:duration="200" />\n</animation-list>\n')
    elif 'selector' in n or n.endswith('_sel') or n.startswith('sel_'):
        w('drawable/%s.xml' % n, HEAD + '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n'
          '    <item android:state_pressed="true"><shape><solid android:color="%s" /></shape></item>\n'
          '    <item android:state_checked="true"><shape><solid android:color="%s" /></shape></item>\n'
          '    <item android:state_selected="true"><shape><solid android:color="%s" /></shape></item>\n'
          '    <item><shape><solid android:color="%s" /></shape></item>\n</selector>\n'
          % (hcolor(n + 'p'), hcolor(n + 'c'), hcolor(n + 's'), col))
    else:
        w('drawable/%s.xml' % n, SHAPE % col)
if anim_drawables:
    w('drawable/placeholder_frame_a.xml', SHAPE % '#FFB300')
    w('drawable/placeholder_frame_b.xml', SHAPE % '#3949AB')
w('drawable/placeholder_round_bg.xml', HEAD + '<shape xmlns:android="http://schemas.android.com/apk/res/android" '
  'android:shape="rectangle">\n    <solid android:color="#FDDD33" />\n    <corners android:radius="4dp" />\n</shape>\n')
png(os.path.join(RES, 'mipmap-mdpi', 'ic_launcher.png'), [253, 221, 51])

# ---------------------------------------------------------------- styles and attrs
w('values/styles.xml', HEAD + '''<resources>
    <style name="AppTheme" parent="@android:style/Theme.Material.Light.NoActionBar">
        <item name="android:windowBackground">@android:color/white</item>
    </style>
    <style name="AppTheme.Translucent">
        <item name="android:windowIsTranslucent">true</item>
        <item name="android:windowBackground">@android:color/transparent</item>
    </style>
    <style name="AnimBottom">
        <item name="android:windowEnterAnimation">@anim/push_bottom_in</item>
        <item name="android:windowExitAnimation">@anim/push_bottom_out</item>
    </style>
    <style name="main_menu_animstyle">
        <item name="android:windowEnterAnimation">@anim/push_bottom_in</item>
        <item name="android:windowExitAnimation">@anim/push_bottom_out</item>
    </style>
    <style name="transparentFrameWindowStyle" parent="@android:style/Theme.Dialog">
        <item name="android:windowBackground">@android:color/transparent</item>
        <item name="android:windowNoTitle">true</item>
        <item name="android:windowIsFloating">true</item>
        <item name="android:backgroundDimEnabled">true</item>
    </style>
</resources>
''')

# Index order matters: the views read CusRelativeLayout* by position, so each attr name
# starts with its index (aapt orders a styleable's attrs by name)
CRL = ['emptyText:string', 'contentTop:dimension', 'showBack:boolean', 'showCancel:boolean',
       'enableListView:boolean', 'enableTitleBar:boolean', 'titleClickable:boolean', 'useExpandableList:boolean',
       'useColorBg:boolean', 'showBottomLine:boolean', 'useRecyclerList:boolean']
COT = ['showRightButton:boolean', 'showBack:boolean', 'showRightMostButton:boolean', 'rightText:string',
       'backText:string', 'leftText:string', 'showCancel:boolean', 'rightMostText:string', 'titleText:string',
       'showTitleBar:boolean', 'useColorBg:boolean', 'showBottomLine:boolean', 'titleBackground:reference']
CPB = ['bold_main_Text:boolean', 'bold_percent:boolean', 'hintText:string', 'mainTextSize:dimension',
       'max:integer', 'percentTextSize:dimension', 'progressColor:color', 'ringBackgroundColor:color',
       'ringWidth:dimension', 'show_main_Text:boolean', 'show_sub_text:boolean', 'style:integer',
       'subText:string', 'subTextColor:color', 'subTextSize:dimension', 'textColor:color', 'textGap:dimension']
IOG = ['aspectRatio:float', 'columns:integer', 'horizontalSpacing:dimension', 'rows:integer',
       'verticalSpacing:dimension']
out = [HEAD, '<resources>\n    <attr name="dividerThickness" format="dimension" />\n']
def styleable(name, attrs, prefix=None):
    out.append('    <declare-styleable name="%s">\n' % name)
    for i, a in enumerate(attrs):
        an, fmt = a.split(':')
        if prefix:
            an = '%s%02d_%s' % (prefix, i, an)
        out.append('        <attr name="%s" format="%s" />\n' % (an, fmt))
    out.append('    </declare-styleable>\n')
styleable('CircleProgressBar', CPB)
styleable('CusRelativeLayout', CRL, 'crl')
styleable('CusRelativeLayoutOnlyTitle', COT, 'cot')
styleable('ImageOptGridView', IOG)
out.append('</resources>\n')
w('values/attrs.xml', ''.join(out))

# ---------------------------------------------------------------- layouts
GROUP_ROOTS = {'LinearLayout', 'RelativeLayout', 'FrameLayout'}
LEAF = {'TextView', 'ImageView', 'Button', 'EditText', 'View', 'CheckBox', 'ProgressBar', 'ImageButton',
        'ListView', 'GridView', 'WebView', 'SurfaceView', 'SeekBar', 'RadioButton', 'VideoView', 'Spinner'}
BG_SHAPE = {'btn_ok', 'classlife_habit_view'}   # code casts their background to GradientDrawable
STUB_LAYOUT = {'lv_loading_viewstub': 'stub_loading', 'ly_loading_fail_viewstub': 'stub_loading_fail',
               'stub_webview_empty': 'stub_webview_empty'}   # layouts in tools/layout-overrides
CHILD_ORDER = {'replytextgroup_item': ['ImageView', 'TextView']}
layout_ids = {}
conflicts = []
unplaced_children = []
def can_hold(tag):
    simple = tag.split('.')[-1]
    return simple in GROUP_ROOTS or simple in ('ScrollView', 'HorizontalScrollView', 'View') or (
        simple.endswith(('Layout', 'Group')) and simple not in LEAF)

def view_line(n, i, tag, kids, indent, parents=()):
    """XML for view i (and, for a container, the views looked up inside it)."""
    extra = ''
    if tag == 'View' and kids:
        tag = 'LinearLayout'
    if tag.endswith('EditText'):
        extra = ' android:hint="%s"' % esc(words(i))
    elif tag in ('TextView', 'Button', 'CheckBox', 'RadioButton') or tag.endswith(
            ('TextFont', 'TextView', 'Button', 'Text', 'TextFontRound', 'TextViewConsume')):
        extra = ' android:text="%s"' % esc(words(i))
    if tag == 'ViewStub' and i in STUB_LAYOUT:
        extra += ' android:layout="@layout/%s"' % STUB_LAYOUT[i]
    if i in BG_SHAPE:
        extra += ' android:background="@drawable/placeholder_round_bg"'
    if tag == 'LinearLayout':
        extra += ' android:orientation="vertical"'
    height = 'match_parent' if tag.endswith('DrawerLayout') else 'wrap_content'
    pad = '    ' * indent
    head = '<%s android:id="@+id/%s" android:layout_width="match_parent" android:layout_height="%s"%s' % (
        tag, i, height, extra)
    if kids:
        inner = ''.join(view_line(n, *k, indent + (2 if tag.endswith('ScrollView') else 1), parents + (i,))
                        for k in kids if k[0] not in parents + (i,))
        if tag.endswith('ScrollView'):   # a scroll view holds one child
            inner = ('%s    <LinearLayout android:layout_width="match_parent" android:layout_height="wrap_content" '
                     'android:orientation="vertical">\n%s%s    </LinearLayout>\n' % (pad, inner, pad))
        line = '%s%s>\n%s%s</%s>\n' % (pad, head, inner, pad, tag)
    else:
        line = '%s%s />\n' % (pad, head)
    need = parent_need.get(i)
    if need and need != (parents and 'LinearLayout' or ROOT_OF[n]):
        line = ('%s<%s android:layout_width="match_parent" android:layout_height="wrap_content">\n%s%s</%s>\n'
                % (pad, need, '    ' + line.replace('\n' + pad, '\n' + pad + '    ').rstrip(' '), pad, need))
    return line

def super_path(p):
    ext = extends_of.get(p)
    full = resolve(ext, p) if ext else None
    for cp, cpath in class_files.get(full.split('.')[-1] if full else '', []):
        if full == cp + '.' + full.split('.')[-1]:
            return cpath
    return None

# a subclass that sets no content view of its own looks its views up in its base class's one
content_subclasses = collections.defaultdict(list)
for p in src:
    if p in dropped or content_layouts(p):
        continue
    sp, seen = super_path(p), set()
    while sp and sp not in seen:
        seen.add(sp)
        if content_layouts(sp):
            for lay in content_layouts(sp):
                content_subclasses[lay].append(p)
            break
        sp = super_path(sp)

ROOT_OF = {}
for n in sorted(names['layout']):
    srcs = sorted(set(layout_refs.get(n, [])))
    srcs = [p for p in srcs if p not in dropped] or srcs   # dropped copies only where nothing else inflates it
    votes = collections.defaultdict(collections.Counter)
    order, top = [], []
    kids_of = collections.defaultdict(list)
    for p in srcs + content_subclasses.get(n, []):
        content = content_layouts(p) or (set([n]) if p in content_subclasses.get(n, []) else set())
        for q in [p] + helpers_of(p) + supers_of(p):
            for i, typ, scope in lookups.get(q, []):
                if scope[0] == 'layout' and scope[1] != n:
                    continue
                if scope[0] == 'content' and content and n not in content:
                    continue
                if i not in votes:
                    order.append(i)
                votes[i][tag_of(typ) or 'View'] += 1
                if scope[0] == 'parent':
                    if i not in kids_of[scope[1]]:
                        kids_of[scope[1]].append(i)
                elif i not in top:
                    top.append(i)
    tags = {}
    for i in order:
        c = votes[i]
        typed = dict((k, v) for k, v in c.items() if k != 'View')
        # an app or SDK class over a platform one: the specific class is the one cast to
        tags[i] = max(sorted(typed), key=lambda k: ('.' in k, typed[k])) if typed else 'View'
        if len(typed) > 1:
            conflicts.append('%s\t%s\t%s' % (n, i, ' '.join(sorted(typed))))
    # a view looked up inside another goes in it when that one is here and can hold views
    placed_in = collections.defaultdict(list)
    for parent, ks in kids_of.items():
        if parent in tags and can_hold(tags[parent]):
            for k in ks:
                placed_in[parent].append(k)
        else:
            for k in ks:
                if k not in top and parent in tags:
                    top.append(k)
    nested = set(k for ks in placed_in.values() for k in ks)
    top = [i for i in top if i not in nested] + [p for p in placed_in if p not in top and p not in nested]
    rc = [r for q, r in root_cast.get(n, []) if r and r != 'android.view.View' and q in srcs]
    root = tag_of(rc[0]) if rc else None
    simple_root = root.split('.')[-1] if root else None
    children_ok = root is None or simple_root in GROUP_ROOTS or (simple_root.endswith('Layout')
                                                                  and simple_root not in LEAF)
    if root is None:
        root = 'LinearLayout'
    ROOT_OF[n] = root.split('.')[-1]
    ns = 'xmlns:android="http://schemas.android.com/apk/res/android"'
    attrs = 'android:layout_width="match_parent" android:layout_height="%s"' % (
        'match_parent' if children_ok else 'wrap_content')
    if root == 'LinearLayout':
        attrs += ' android:orientation="vertical"'
    body = []
    if children_ok:
        def kids(i):
            return [(k, tags[k], kids(k) if k in placed_in and k != i else []) for k in placed_in.get(i, [])
                    if k in tags] if i in placed_in else []
        for i in top:
            body.append(view_line(n, i, tags[i], kids(i), 1))
    if n in CHILD_ORDER:   # views picked by position (getChildAt) rather than by id
        body = ['    <%s android:layout_width="wrap_content" android:layout_height="wrap_content" />\n' % c
                for c in CHILD_ORDER[n]]
    elif not body and children_ok:
        body = ['    <TextView android:layout_width="match_parent" android:layout_height="wrap_content" '
                'android:text="%s" />\n' % esc(words(n))]
    w('layout/%s.xml' % n, HEAD + '<%s %s\n    %s>\n%s</%s>\n' % (root, ns, attrs, ''.join(body), root))
    layout_ids[n] = (srcs, order)

# hand-written layouts where the code needs a structure (a drawer, nesting) rather than a list
OVERRIDES = os.path.join(ROOT, 'tools/layout-overrides')
for f in sorted(os.listdir(OVERRIDES)) if os.path.isdir(OVERRIDES) else []:
    w('layout/' + f, open(os.path.join(OVERRIDES, f), encoding='utf-8').read())

with open(os.path.join(ROOT, 'tools/layout-report.txt'), 'w') as f:
    for n, (srcs, order) in sorted(layout_ids.items()):
        f.write('%s\t%d files\t%d ids\n' % (n, len(srcs), len(order)))
    f.write('\n# ids given different view types by the files that inflate one layout (the app/SDK class is written)\n')
    f.write('\n'.join(conflicts) + '\n')
    placed = set()
    for d in os.listdir(os.path.join(RES, 'layout')):
        placed.update(re.findall(r'@\+id/(\w+)', open(os.path.join(RES, 'layout', d)).read()))
    f.write('\n# ids that build files look up as views but no layout holds (file: ids)\n')
    for p in sorted(lookups):
        if p in dropped:
            continue
        miss = sorted(set(i for i, typ, scope in lookups[p] if i not in placed))
        if miss:
            f.write('%s: %s\n' % (os.path.relpath(p, JAVA), ' '.join(miss)))
